package com.tapsdk.tapad.group;

/** One auto-ad slot of the pool: an ad space and the format shown in it. */
public final class AdPlacement {
    public final long spaceId;
    public final AdType adType;

    public AdPlacement(long spaceId, AdType adType) {
        this.spaceId = spaceId;
        this.adType = adType;
    }

    /** The pool's key for the slot, for example "SplashAd:1001". */
    public String key() {
        return adType.name() + ":" + spaceId;
    }
}
