// Stand-in for the Play services helpers the app calls from this class: Preconditions.checkNotNull (n)
// and the Mobile Ads logs (k3, q3, d3).
package c.d.b.d.a.x;

import android.util.Log;

public class a_2 {
    public static <T> T n(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void k3(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }

    public static void q3(String message) {
        Log.i("Ads", message);
    }

    public static void d3(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
