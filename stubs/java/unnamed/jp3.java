// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the ad manager (TTAdManager): its version, its
// extras (the mediation manager) and the ad native that loads placeholder ads.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.byazt.bvv.Placeholder;

import java.util.HashMap;
import java.util.Map;

public final class jp3 {
    public volatile ug1 privacyConfig;
    public final Map<String, Object> localExtra = new HashMap<>();

    public String getSDKVersion() {
        return "7.8.1.5";
    }

    /** The mediation manager, asked for by the "mediation_manager" key; other extras: none. */
    public Object getExtra(Class<?> type, Bundle bundle) {
        return bundle != null && bundle.containsKey("mediation_manager") ? this : null;
    }

    public AdNative createAdNative(Context context) {
        return new AdNative(context);
    }

    /** Loads answer on the main thread with as many placeholder ads as the slot asks for. */
    public static final class AdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
            Placeholder ad = new Placeholder(context, slot);
            Placeholder.post(() -> {
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            });
        }

        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            Placeholder.post(() -> listener.onFeedAdLoad(Placeholder.list(context, slot)));
        }

        public void loadRewardVideoAd(AdSlot slot, RewardVideoListener listener) {
            Placeholder ad = new Placeholder(context, slot);
            Placeholder.post(() -> {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }

        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoListener listener) {
            Placeholder ad = new Placeholder(context, slot);
            Placeholder.post(() -> {
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            });
        }

        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            Placeholder.post(() -> listener.onNativeExpressAdLoad(Placeholder.list(context, slot)));
        }

        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            Placeholder.post(() -> listener.onNativeExpressAdLoad(Placeholder.list(context, slot)));
        }
    }
}
