/*
 * Drives one interstitial ad through separate load and show steps. Each step reports through a
 * success callback or a failure callback that takes two integers and a message. On/off pairs set
 * and clear error, load and close listeners, and destroy releases the ad.
 */
package com.taptap.instantgame.capability.ad.protocol.interstitial;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public interface IInterstitialAd {

    public void load(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    public void show(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    public void onError(Function2<? super Integer, ? super String, kotlin.Unit> callback);

    public void offError();

    public void onLoad(Function0<kotlin.Unit> callback);

    public void offLoad();

    public void onClose(Function0<kotlin.Unit> callback);

    public void offClose();

    public void destroy();
}
