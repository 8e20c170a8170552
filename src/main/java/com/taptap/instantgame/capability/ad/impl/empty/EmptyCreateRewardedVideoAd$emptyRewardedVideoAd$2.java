package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Stateless maker of the empty rewarded video ad, used only as EmptyCreateRewardedVideoAd's lazy
 * delegate.
 */
final class EmptyCreateRewardedVideoAd$emptyRewardedVideoAd$2 extends Lambda implements Function0 {
    /**
     * It has no state, so one shared instance serves all callers.
     */
    public static final EmptyCreateRewardedVideoAd$emptyRewardedVideoAd$2 INSTANCE = new EmptyCreateRewardedVideoAd$emptyRewardedVideoAd$2();

    public EmptyCreateRewardedVideoAd$emptyRewardedVideoAd$2() {
        super(0);
    }

    @Override
    public final EmptyRewardedVideoAd invoke() {
        return new EmptyRewardedVideoAd();
    }
}
