/*
 * Controls a user-info button: showing, hiding, destroying it, and registering or removing a tap
 * handler with success and failure callbacks.
 */
package com.taptap.instantgame.capability.openapis.internal.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IUserInfoButton {
    void show();

    void hide();

    void destroy();

    void onTap(Function1<Object, Unit> onSuccess, Function1<Object, Unit> onFail);

    void offTap();
}
