package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import unnamed.CommonUtils2;

/**
 * Banner ad whose calls all do nothing: listeners are never stored or called, and show never calls
 * success or fail.
 */
public final class EmptyCreateBannerAd$emptyBannerAd$2$1 implements IBannerAd {
    @Override
    public void updateStyle(BannerStyle style) {
        // The style is null-checked and then dropped, so the layout never changes.
        CommonUtils2.checkParameterNotNull(style, "style");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void offError() {
    }

    @Override
    public void offLoad() {
    }

    @Override
    public void offResize() {
    }

    @Override
    public void onError(Function2 listener) {
        // The listener is checked for null but kept nowhere, so the off methods have nothing to
        // remove.
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void onLoad(Function0 listener) {
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void onResize(Function2 listener) {
        CommonUtils2.checkParameterNotNull(listener, "listener");
    }

    @Override
    public void hide() {
    }

    @Override
    public void show(Function0 success, Function3 fail) {
        // Neither callback is called, so a caller waiting on show gets no answer.
        CommonUtils2.checkParameterNotNull(success, "success");
        CommonUtils2.checkParameterNotNull(fail, "fail");
    }
}
