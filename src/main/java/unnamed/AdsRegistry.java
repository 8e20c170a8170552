package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Where a launch's ad media reach the home app's ad manager: the launch that was granted hands its
 * AdsConfig and the app context over, and NshAdsManager's next init attempt runs under them. The
 * consent gate stays NshAdsManager's own: registering starts nothing.
 */
public final class AdsRegistry {
    private AdsRegistry() {
    }

    public static void register(Context context, String miniAppId, String sessionId, AdsConfig config) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (NshAdsManager.initLock) {
            NshAdsManager.appContext = appContext;
            NshAdsManager.adsConfig = config;
        }
        Log.i("NshAds", "ads_config_registered:media=" + (config.mediaId > 0L));
    }
}
