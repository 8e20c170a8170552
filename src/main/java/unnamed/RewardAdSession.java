package unnamed;

import android.util.Log;

import kotlin.jvm.functions.Function2;

/**
 * One load of a mini-game rewarded video: the ad settings it started under, the ad and the loader
 * doing the load. It is closed once the ad is destroyed or another load replaced this loader, and
 * from then on its failures reach nobody.
 */
public final class RewardAdSession {
    public final AdData adData;
    public final RewardedVideoAdImpl ad;
    public final RewardVideoLoader loader;
    public final int kind;
    public boolean closed;

    public RewardAdSession(AdData adData, RewardedVideoAdImpl ad, RewardVideoLoader loader, int kind, boolean closed) {
        this.adData = adData;
        this.ad = ad;
        this.loader = loader;
        this.kind = kind;
        this.closed = closed;
    }

    public boolean isClosed() {
        return this.closed || this.ad.isClosed() || this.ad.adHolder != this.loader;
    }

    /** A load or show failure (phase "load" or "show") goes to the ad's error listener. */
    public void reportError(int code, String phase, String message) {
        Log.w("NshAds", "reward_" + phase + "_failed:code=" + code);
        if (isClosed()) {
            return;
        }
        Function2 listener = this.ad.errorListener;
        if (listener != null) {
            listener.invoke(Integer.valueOf(code), message);
        }
    }
}
