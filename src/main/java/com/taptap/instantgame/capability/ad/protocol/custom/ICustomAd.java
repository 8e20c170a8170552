/*
 * Controls one custom ad. show reports through success and failure callbacks, hide and isShow
 * change and query its visibility, and updateStyle restyles it. On/off pairs set and clear error,
 * close, load and hide listeners, and destroy releases it.
 */
package com.taptap.instantgame.capability.ad.protocol.custom;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public interface ICustomAd {

    public void show(Function0<kotlin.Unit> onSuccess, Function3<? super Integer, ? super Integer, ? super String, kotlin.Unit> onFailure);

    public void hide();

    public boolean isShow();

    public void onError(Function2<? super Integer, ? super String, kotlin.Unit> callback);

    public void offError();

    public void onClose(Function0<kotlin.Unit> callback);

    public void offClose();

    public void onLoad(Function0<kotlin.Unit> callback);

    public void offLoad();

    public void onHide(Function0<kotlin.Unit> callback);

    public void offHide();

    public void updateStyle(CustomAdStyle style);

    public void destroy();
}
