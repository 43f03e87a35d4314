// Stand-in for Google Mobile Ads' FullScreenContentCallback.
package c.d.b.d.a;

public abstract class k {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
