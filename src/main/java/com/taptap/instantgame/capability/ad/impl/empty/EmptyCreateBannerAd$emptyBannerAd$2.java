package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Stateless maker of the empty banner ad, used only as the lazy delegate's source.
 */
final class EmptyCreateBannerAd$emptyBannerAd$2 extends Lambda implements Function0 {
    /**
     * It holds no fields, so one shared instance serves every factory.
     */
    public static final EmptyCreateBannerAd$emptyBannerAd$2 INSTANCE = new EmptyCreateBannerAd$emptyBannerAd$2();

    public EmptyCreateBannerAd$emptyBannerAd$2() {
        super(0);
    }

    @Override
    public final EmptyBannerAd invoke() {
        return new EmptyBannerAd();
    }
}
