package com.taptap.instantgame.capability.ad.protocol.custom;

import kotlin.jvm.functions.Function2;
import unnamed.NoArgFunction;
import unnamed.TripleArgFunction;

/**
 * Unlike the banner, this ad has isShow plus separate close and hide listeners, each with an off*
 * counterpart.
 */
public interface ICustomAd {

    public void show(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void hide();

    public boolean isShow();

    public void onError(Function2 callback);

    public void offError();

    public void onClose(NoArgFunction callback);

    public void offClose();

    public void onLoad(NoArgFunction callback);

    public void offLoad();

    public void onHide(NoArgFunction callback);

    public void offHide();

    public void updateStyle(CustomAdStyle style);

    public void destroy();
}
