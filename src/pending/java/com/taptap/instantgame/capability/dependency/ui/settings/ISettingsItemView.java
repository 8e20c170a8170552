package com.taptap.instantgame.capability.dependency.ui.settings;

import android.view.View;

import unnamed.sx0;

/**
 * One settings row with a title, a checked state and a change listener.
 */
public interface ISettingsItemView {
    View getRootView();

    void setTitle(CharSequence title);

    void setChecked(boolean isChecked);

    void setOnCheckedChangeListener(sx0 listener);
}
