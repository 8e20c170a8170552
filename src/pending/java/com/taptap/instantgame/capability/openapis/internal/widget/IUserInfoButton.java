package com.taptap.instantgame.capability.openapis.internal.widget;

import unnamed.sx0;

/**
 * The operations match the show, hide, destroy, onTap and offTap names in WxFunctionNameKt.
 */
public interface IUserInfoButton {
    void show();

    void hide();

    void destroy();

    void onTap(sx0 onSuccess, sx0 onFail);

    void offTap();
}
