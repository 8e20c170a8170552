package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.AdNetworkType;

import java.util.concurrent.atomic.AtomicLong;

/**
 * What the mediation core knows of one loaded ad: its track id, the network that filled it, the
 * bid it won with and the native handle the show admission is claimed on. The loader fills these
 * in once the core has picked the ad.
 */
public abstract class AdData {
    public final BidInfo bidInfo = new BidInfo();
    /** The core's handle for show admission; 0 until the core hands one out and after release. */
    public final AtomicLong nativeHandle = new AtomicLong();
    public volatile String trackId;
    public volatile AdNetworkType networkType = AdNetworkType.AD_UNKOWN;
    /** The screenshot policy the core gave this ad; null means no delayed capture. */
    public volatile String delayPolicy;

    public String getTrackId() {
        return trackId;
    }

    public AdNetworkType getNetworkType() {
        return networkType;
    }

    public String getDelayPolicy() {
        return delayPolicy;
    }

    public abstract void destroy();

    /** Prices of the auction this ad took part in, used for the win and loss notices. */
    public static final class BidInfo {
        public volatile long ownPrice;
        public volatile long winningPrice;
        public volatile long highestLosingPrice;
    }
}
