/*
 * Contract for a header view whose single operation sets its title.
 */
package com.taptap.instantgame.capability.dependency.ui.settings;

public interface ISettingsTitleView {
    // 设置 title
    void setTitle(CharSequence title);
}
