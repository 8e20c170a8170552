/*
 * A stateless zero-argument function, shared through INSTANCE, that builds a new
 * EmptyInterstitialAd each time invoke runs; EmptyCreateInterstitialAd's lazy delegate runs it at
 * most once per factory.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class EmptyInterstitialAdInitializer extends Lambda implements Function0 {
    public static final EmptyInterstitialAdInitializer INSTANCE = new EmptyInterstitialAdInitializer();

    public EmptyInterstitialAdInitializer() {
        super(0);
    }

    @Override
    public final EmptyInterstitialAd invoke() {
        return new EmptyInterstitialAd();
    }
}
