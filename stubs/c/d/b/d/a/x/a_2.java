// Stand-in for the Mobile Ads logs the app calls from this class (q3, d3).
package c.d.b.d.a.x;

import android.util.Log;

public class a_2 {
    public static void q3(String message) {
        Log.i("Ads", message);
    }

    public static void d3(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
