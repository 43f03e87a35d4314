// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback.
package c.d.b.d.a.a0;

public abstract class b_2 {
    public void onAdLoaded(a_2 interstitialAd) {
    }
}
