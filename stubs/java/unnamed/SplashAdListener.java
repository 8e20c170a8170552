// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the splash load callback.
package unnamed;

public interface SplashAdListener {
    void onSplashLoadFail(AdError error);

    void onSplashLoadSuccess(SplashAd ad);

    void onSplashRenderSuccess(SplashAd ad);

    void onSplashRenderFail(SplashAd ad, AdError error);
}
