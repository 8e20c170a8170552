/*
 * Contract for a settings row: a root View, a title, a checked state and a checked-change
 * callback.
 */
package com.taptap.instantgame.capability.dependency.ui.settings;

import android.view.View;

import kotlin.jvm.functions.Function1;

public interface ISettingsItemView {
    View getRootView();

    void setTitle(CharSequence title);

    void setChecked(boolean isChecked);

    void setOnCheckedChangeListener(Function1 listener);
}
