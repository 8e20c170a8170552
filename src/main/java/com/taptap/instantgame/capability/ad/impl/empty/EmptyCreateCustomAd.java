/*
 * A custom-ad factory that returns one shared EmptyCustomAd per factory instance, built on first
 * use by the lazy delegate and reused after that.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class EmptyCreateCustomAd implements ICreateCustomAd {

    /**
     * kotlin.lazy with no mode argument is synchronized, so concurrent first calls still produce a
     * single instance.
     */
    private final Lazy emptyCustomAd$delegate = LazyKt.lazy(EmptyCustomAdInitializer.INSTANCE);

    private final EmptyCustomAd getEmptyCustomAd() {
        return (EmptyCustomAd) this.emptyCustomAd$delegate.getValue();
    }

    @Override
    public ICustomAd createCustomAd(String adUnitId, Long timeout, CustomAdStyle style) {
        // The arguments are only checked for null, and timeout is not checked at all.
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(style, "style");
        return getEmptyCustomAd();
    }
}
