/*
 * Drives one rewarded video through load and show steps, each reporting to a success callback or
 * to a failure callback that takes two integers and a message. On/off pairs set and clear error,
 * load and close listeners.
 */
package com.taptap.instantgame.capability.ad.protocol.rewarded;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;

public interface IRewardedVideoAd {

    public void show(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    public void load(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    /**
     * Error listeners receive one integer and a message, which is one integer fewer than the
     * failure callbacks of load and show.
     */
    public void onError(Function2<? super Integer, ? super String, kotlin.Unit> callback);

    public void offError();

    public void onLoad(Function0<kotlin.Unit> callback);

    public void offLoad();

    /**
     * The close listener here takes a Function1, not the Function0 that the other ad types
     * use.
     */
    public void onClose(Function1<? super Boolean, kotlin.Unit> callback);

    public void offClose();

    public void destroy();
}
