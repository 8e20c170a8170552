package com.taptap.instantgame.capability.openapis.internal.widget;

import kotlin.jvm.functions.Function1;

/**
 * The operations match the show, hide, destroy, onTap and offTap names in WxFunctionNameKt.
 */
public interface IUserInfoButton {
    void show();

    void hide();

    void destroy();

    void onTap(Function1 onSuccess, Function1 onFail);

    void offTap();
}
