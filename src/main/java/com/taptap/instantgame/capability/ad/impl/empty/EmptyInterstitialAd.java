/*
 * An interstitial ad with no behavior: load, show and the listener methods only check their
 * arguments for null, and destroy and the off methods are empty.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyInterstitialAd implements IInterstitialAd {
    @Override
    public void destroy() {
    }

    @Override
    public void offClose() {
    }

    @Override
    public void offError() {
    }

    @Override
    public void offLoad() {
    }

    @Override
    public void onClose(Function0 listener) {
        // The listener is checked and dropped, so no close, error or load event is ever delivered.
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onError(Function2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onLoad(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void load(Function0 success, Function3 fail) {
        // load never calls success or fail, so code that waits for loading before it shows gets
        // neither outcome.
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }

    @Override
    public void show(Function0 success, Function3 fail) {
        // show does the same, and both callbacks are ignored.
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }
}
