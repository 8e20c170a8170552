package unnamed;

import android.util.Log;

/**
 * A mini-game ad loader's watchdog for the SDK's answer, posted when the SDK load is asked for and
 * removed when the answer comes (cancelTimeout): without an answer the load fails as a load
 * failure (-8). Kind 24 is the rewarded video's loader, 25 the interstitial and custom feed one.
 */
public final class LoadTimeoutRunnable implements Runnable {
    public final Object loader;
    public final int kind;

    public LoadTimeoutRunnable(Object loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.w("NshAds", "sdk_load_timeout");
        if (this.kind == 24) {
            RewardVideoLoader rewardLoader = (RewardVideoLoader) this.loader;
            rewardLoader.onLoadFailed(-8, rewardLoader.tracker.handle, "广告加载失败");
        } else {
            AdLoader2 adLoader = (AdLoader2) this.loader;
            adLoader.onLoadFailed(-8, adLoader.tracker.handle, "广告加载失败");
        }
    }
}
