package com.taptap.instantgame.capability.dependency.ui.settings;

import android.view.View;

/**
 * View for the permission settings page, produced by SettingsPageViewFactory.
 */
public interface IPermissionSettingsView {
    // 设置 title
    void setTitle(CharSequence title);

    // 获取主页面的 View
    View getPageRoot();

    // 获取 RecycleView 的 View
    View getRecyclerView();

    // 设置页面内边距
    void setPadding(int left, int top, int right, int bottom);
}
