/*
 * A banner-ad factory that hands out one EmptyBannerAd per factory instance, created on the first
 * request through a lazy delegate and reused after that.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class EmptyCreateBannerAd implements ICreateBannerAd {

    private final Lazy emptyBannerAd$delegate = LazyKt.lazy(EmptyBannerAdInitializer.INSTANCE);

    private final EmptyBannerAd getEmptyBannerAd() {
        return (EmptyBannerAd) this.emptyBannerAd$delegate.getValue();
    }

    @Override
    public IBannerAd createBannerAd(String adUnitId, Long timeout, BannerStyle style) {
        // adUnitId and style must be non-null and timeout may be null; all three are otherwise
        // ignored, so calls with different ids return the same object.
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(style, "style");
        return getEmptyBannerAd();
    }
}
