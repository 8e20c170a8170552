package com.taptap.instantgame.capability.dependency.ui.menu;

import android.graphics.Rect;
import android.view.View;

import com.google.gson.JsonObject;

/**
 * Contract for the capsule menu view: it reports the menu button's bounds both as a Rect and as
 * JSON for the game, and it takes click, close and menu-change listeners.
 */
public interface IMenuView {

    /**
     * 获取胶囊菜单相对左上角的位置信息
     */
    Rect getMenuButtonBoundingRect();

    /**
     * 获取胶囊菜单位置信息JsonObject, 用于游戏getMenuButtonBoundingClientRect改写
     */
    JsonObject getMenuButtonBoundingClientRect();

    void setOnMenuListener(View.OnClickListener listener);

    void setMenuChangeListener(IMenuChangeListener listener);

    void setOnCloseListener(View.OnClickListener listener);

    View getView();
}
