/*
 * A custom ad that never loads or shows anything: isShow always reports false, listeners are
 * dropped, and show, hide and destroy return without effect.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCustomAd implements ICustomAd {
    @Override
    public boolean isShow() {
        // This is always false, even right after show, because show records nothing.
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void offClose() {
    }

    @Override
    public void offError() {
    }

    @Override
    public void offHide() {
    }

    @Override
    public void offLoad() {
    }

    @Override
    public void onClose(Function0 listener) {
        // Only the null check runs; the listener is not stored, so close, error, hide and load
        // callbacks never fire and each off method has nothing to clear.
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onError(Function2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onHide(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onLoad(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void updateStyle(CustomAdStyle style) {
        Intrinsics.checkNotNullParameter(style, "style");
    }

    @Override
    public void hide() {
    }

    @Override
    public void show(Function0 success, Function3 fail) {
        // Neither success nor fail is invoked, so a caller waiting on one of them gets no answer
        // at all.
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }
}
