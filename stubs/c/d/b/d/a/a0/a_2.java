// Stand-in for Google Mobile Ads' InterstitialAd: a(callback) = setFullScreenContentCallback, b(activity) = show.
// No ad is ever loaded, so nothing makes one.
package c.d.b.d.a.a0;

import android.app.Activity;

public abstract class a_2 {
    public abstract void a(c.d.b.d.a.k callback);

    public abstract void b(Activity activity);
}
