package com.taptap.instantgame.capability.ad.protocol.rewarded;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;

public interface IRewardedVideoAd {

    public void show(Function0 onSuccess, Function3 onFailure);

    public void load(Function0 onSuccess, Function3 onFailure);

    public void onError(Function2 callback);

    public void offError();

    public void onLoad(Function0 callback);

    public void offLoad();

    /**
     * The close listener here takes a Function1, not the Function0 that the other ad types
     * use.
     */
    public void onClose(Function1 callback);

    public void offClose();

    public void destroy();
}
