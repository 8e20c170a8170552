/*
 * Controls one banner ad. show reports success or failure through callbacks, and hide and
 * updateStyle change its display. On/off pairs set and clear load, error and resize listeners, and
 * destroy releases it.
 */
package com.taptap.instantgame.capability.ad.protocol.banner;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public interface IBannerAd {

    public void show(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    public void hide();

    public void updateStyle(BannerStyle style);

    public void onError(Function2<? super Integer, ? super String, kotlin.Unit> callback);

    public void offError();

    public void onLoad(Function0<kotlin.Unit> callback);

    public void offLoad();

    public void onResize(Function2<? super Integer, ? super Integer, kotlin.Unit> callback);

    public void offResize();

    public void destroy();
}
