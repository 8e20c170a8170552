/*
 * The host page as seen by listeners: its Activity, the menu button's bounding Rect, the running
 * game info, and a way to show or hide a developer tip view.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public interface IGamePageHost {

    Activity getActivity();

    Rect getMenuButtonBoundingRect();

    IRunningGameInfo getRunningGameInfo();

    void handleDeveloperTipView(View view, boolean isOpen);
}
