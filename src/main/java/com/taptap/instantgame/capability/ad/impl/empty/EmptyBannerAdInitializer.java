/*
 * A zero-argument function whose invoke builds a new EmptyBannerAd; EmptyCreateBannerAd passes
 * INSTANCE as the factory for its lazy delegate.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class EmptyBannerAdInitializer extends Lambda implements Function0 {
    public static final EmptyBannerAdInitializer INSTANCE = new EmptyBannerAdInitializer();

    public EmptyBannerAdInitializer() {
        super(0);
    }

    @Override
    public final EmptyBannerAd invoke() {
        return new EmptyBannerAd();
    }
}
