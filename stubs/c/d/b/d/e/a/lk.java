// Stand-in for Google Mobile Ads' main-thread handler.
package c.d.b.d.e.a;

import android.os.Handler;
import android.os.Looper;

public class lk {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
