// Stand-in for Google Mobile Ads' flags: a(context) loads nothing; R2 (initialisation available) is off.
package c.d.b.d.e.a;

import android.content.Context;

public class k0 {
    public static final x<Boolean> R2 = new x<>(Boolean.FALSE);

    public static void a(Context context) {
    }
}
