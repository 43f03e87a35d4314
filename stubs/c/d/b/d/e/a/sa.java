// Stand-in for a Google Mobile Ads internal singleton (b) set up on initialisation; a(context, id) does nothing.
package c.d.b.d.e.a;

import android.content.Context;

public class sa {
    public static sa b;

    public void a(Context context, String appId) {
    }
}
