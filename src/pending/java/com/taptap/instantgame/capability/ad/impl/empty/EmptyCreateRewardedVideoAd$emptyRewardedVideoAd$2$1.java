package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import kotlin.jvm.functions.Function2;
import unnamed.TripleArgFunction;
import unnamed.NoArgFunction;
import unnamed.CommonUtils2;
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
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void onError(Function2 listener) {
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void onLoad(NoArgFunction listener) {
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void load(NoArgFunction success, TripleArgFunction fail) {
        CommonUtils2.checkParameterNotNull(success, "success");
        CommonUtils2.checkParameterNotNull(fail, "fail");
    }

    @Override
    public void show(NoArgFunction success, TripleArgFunction fail) {
        CommonUtils2.checkParameterNotNull(success, "success");
        CommonUtils2.checkParameterNotNull(fail, "fail");
    }
}
