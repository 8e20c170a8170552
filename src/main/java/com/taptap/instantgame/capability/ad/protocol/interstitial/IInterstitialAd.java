package com.taptap.instantgame.capability.ad.protocol.interstitial;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * load and show take their own success and failure callbacks, apart from the onLoad and onError
 * listeners.
 */
public interface IInterstitialAd {

    public void load(Function0 onSuccess, Function3 onFailure);

    public void show(Function0 onSuccess, Function3 onFailure);

    public void onError(Function2 callback);

    public void offError();

    public void onLoad(Function0 callback);

    public void offLoad();

    public void onClose(Function0 callback);

    public void offClose();

    public void destroy();
}
