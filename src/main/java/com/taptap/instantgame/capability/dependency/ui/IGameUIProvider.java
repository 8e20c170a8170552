/*
 * Factory contract through which the game layer supplies its own capsule menu view and its own
 * error view, each built from a given Context.
 */
package com.taptap.instantgame.capability.dependency.ui;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuView;

/**
 * 小游戏层的子UI实现自己的Provider
 */
public interface IGameUIProvider {

    IMenuView createMenuView(Context context);

    IErrorView createErrorView(Context context);

}
