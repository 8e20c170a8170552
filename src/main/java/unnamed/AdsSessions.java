package unnamed;

import android.util.Log;

/** Opens and closes the launch's ads session; a closed session's ads are no longer bound. */
public final class AdsSessions {
    private AdsSessions() {
    }

    public static AdsSession open(AdsConfig config, int launchIndex) {
        return new AdsSession(config, launchIndex);
    }

    public static void close(AdsSession session) {
        if (session.closed) {
            return;
        }
        session.closed = true;
        NshAdsManager.bindSession(null, null);
        Log.i("NshAds", "ads_session_closed");
    }
}
