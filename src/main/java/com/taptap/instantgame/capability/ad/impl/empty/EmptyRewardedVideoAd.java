/*
 * Stands in for a rewarded video ad when no real one is wired in. Every method returns at once,
 * and listener and callback arguments are only checked for null.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Rewarded video ad that never plays: load and show do nothing and no listener is ever called.
 */
public final class EmptyRewardedVideoAd implements IRewardedVideoAd {
    /**
     * Nothing is held, so destroy releases nothing and the object stays usable afterwards.
     */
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
    public void onClose(Function1 listener) {
        // checkNotNullParameter still throws for a null listener, even though the listener is then
        // dropped, so the off methods have nothing to remove.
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
        // Neither callback runs, so a caller waiting for load or show to finish never gets an
        // answer.
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }

    @Override
    public void show(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }
}
