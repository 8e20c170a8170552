package com.taptap.instantgame.capability.ad.protocol.interstitial;

import kotlin.jvm.functions.Function2;
import unnamed.NoArgFunction;
import unnamed.TripleArgFunction;

/**
 * load and show take their own success and failure callbacks, apart from the onLoad and onError
 * listeners.
 */
public interface IInterstitialAd {

    public void load(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void show(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void onError(Function2 callback);

    public void offError();

    public void onLoad(NoArgFunction callback);

    public void offLoad();

    public void onClose(NoArgFunction callback);

    public void offClose();

    public void destroy();
}
