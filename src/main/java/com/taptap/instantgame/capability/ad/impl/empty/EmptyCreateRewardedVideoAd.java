/*
 * A rewarded-video factory with two overloads; the two-argument one returns one lazily built
 * EmptyRewardedVideoAd per factory instance, whatever the id or option.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class EmptyCreateRewardedVideoAd implements ICreateRewardedVideoAd {

    private final Lazy emptyRewardedVideoAd$delegate = LazyKt.lazy(EmptyRewardedVideoAdInitializer.INSTANCE);

    private final EmptyRewardedVideoAd getEmptyRewardedVideoAd() {
        return (EmptyRewardedVideoAd) this.emptyRewardedVideoAd$delegate.getValue();
    }

    @Override
    public IRewardedVideoAd createRewardedVideoAd(String adUnitId, Boolean option, String extraInfo) {
        // This overload does not read the lazy field itself; it passes this and every argument to
        // the interface's DefaultImpls helper, the JVM form of a Kotlin interface default method.
        return ICreateRewardedVideoAd.DefaultImpls.createRewardedVideoAd(this, adUnitId, option, extraInfo);
    }

    @Override
    public IRewardedVideoAd createRewardedVideoAd(String adUnitId, Boolean option) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        return getEmptyRewardedVideoAd();
    }
}
