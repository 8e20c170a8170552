package com.taptap.instantgame.capability.ad.protocol.rewarded;

import kotlin.jvm.functions.Function2;
import unnamed.NoArgFunction;
import unnamed.TripleArgFunction;
import unnamed.ValueFunction;

public interface IRewardedVideoAd {

    public void show(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void load(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void onError(Function2 callback);

    public void offError();

    public void onLoad(NoArgFunction callback);

    public void offLoad();

    /**
     * The close listener here takes a ValueFunction, not the NoArgFunction that the other ad types
     * use.
     */
    public void onClose(ValueFunction callback);

    public void offClose();

    public void destroy();
}
