/*
 * A stateless zero-argument function, shared through INSTANCE, that returns a new
 * EmptyRewardedVideoAd on each invoke; EmptyCreateRewardedVideoAd's lazy delegate runs it at most
 * once per factory.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class EmptyRewardedVideoAdInitializer extends Lambda implements Function0 {
    public static final EmptyRewardedVideoAdInitializer INSTANCE = new EmptyRewardedVideoAdInitializer();

    public EmptyRewardedVideoAdInitializer() {
        super(0);
    }

    @Override
    public final EmptyRewardedVideoAd invoke() {
        return new EmptyRewardedVideoAd();
    }
}
