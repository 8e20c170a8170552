/*
 * An interstitial-ad factory that ignores the ad unit id and returns the same EmptyInterstitialAd
 * from every call on one factory instance.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class EmptyCreateInterstitialAd implements ICreateInterstitialAd {

    /**
     * EmptyInterstitialAdInitializer makes the instance the first time getEmptyInterstitialAd
     * reads this delegate.
     */
    private final Lazy emptyInterstitialAd$delegate = LazyKt.lazy(EmptyInterstitialAdInitializer.INSTANCE);

    private final EmptyInterstitialAd getEmptyInterstitialAd() {
        return (EmptyInterstitialAd) this.emptyInterstitialAd$delegate.getValue();
    }

    @Override
    public IInterstitialAd createInterstitialAd(String adUnitId) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        return getEmptyInterstitialAd();
    }
}
