// Stand-in for Google Mobile Ads' initialisation callback.
package c.d.b.d.e.a;

import android.content.Context;

public class qm2 {
    public qm2(nm2 manager, Context context) {
    }
}
