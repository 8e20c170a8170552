package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;

/**
 * A banner the pool bound to an auto-refresh container: its pool id and sequence, the loaded ad,
 * and how long it stays before the next fill (0 or less: no refresh).
 */
public final class AdInstance {
    public final long id;
    public final long sequence;
    public final long refreshDelayMs;
    public final DirichletBannerAd ad;

    public AdInstance(long id, long sequence, long refreshDelayMs, DirichletBannerAd ad) {
        this.id = id;
        this.sequence = sequence;
        this.refreshDelayMs = refreshDelayMs;
        this.ad = ad;
    }
}
