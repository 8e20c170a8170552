package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import kotlin.jvm.functions.Function2;
import unnamed.TripleArgFunction;
import unnamed.NoArgFunction;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ValueFunction;

/**
 * Rewarded video ad that never plays: load and show do nothing and no listener is ever called.
 */
public final class EmptyCreateRewardedVideoAd$emptyRewardedVideoAd$2$1 implements IRewardedVideoAd {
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
    public void onClose(ValueFunction listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onError(Function2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onLoad(NoArgFunction listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void load(NoArgFunction success, TripleArgFunction fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }

    @Override
    public void show(NoArgFunction success, TripleArgFunction fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }
}
