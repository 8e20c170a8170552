package com.taptap.instantgame.capability.ad.protocol.banner;

import kotlin.jvm.functions.Function2;
import unnamed.NoArgFunction;
import unnamed.TripleArgFunction;

/**
 * Listeners come in pairs: each on* method has an off* method that takes no argument.
 */
public interface IBannerAd {

    public void show(NoArgFunction onSuccess, TripleArgFunction onFailure);

    public void hide();

    public void updateStyle(BannerStyle style);

    public void onError(Function2 callback);

    public void offError();

    public void onLoad(NoArgFunction callback);

    public void offLoad();

    public void onResize(Function2 callback);

    public void offResize();

    public void destroy();
}
