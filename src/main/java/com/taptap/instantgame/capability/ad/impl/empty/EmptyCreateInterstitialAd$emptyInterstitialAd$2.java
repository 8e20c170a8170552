package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Stateless maker of the empty interstitial ad, passed to createLazy in EmptyCreateInterstitialAd.
 */
final class EmptyCreateInterstitialAd$emptyInterstitialAd$2 extends Lambda implements Function0 {
    /**
     * No fields, so one shared instance can serve every factory that uses it.
     */
    public static final EmptyCreateInterstitialAd$emptyInterstitialAd$2 INSTANCE = new EmptyCreateInterstitialAd$emptyInterstitialAd$2();

    public EmptyCreateInterstitialAd$emptyInterstitialAd$2() {
        super(0);
    }

    @Override
    public final EmptyInterstitialAd invoke() {
        return new EmptyInterstitialAd();
    }
}
