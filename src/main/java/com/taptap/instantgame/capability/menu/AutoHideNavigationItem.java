/*
 * Menu entry that flips the auto-hide setting of the capsule navigation bar kept in
 * CapsuleNavigationPreference. Binding reads the current setting and shows the icon and label of
 * the other mode: persistent when auto hide is on, and auto hide when it is off. It also keeps
 * that label as the tracking name. A click inverts the stored setting and shows a toast naming the
 * new state.
 */
package com.taptap.instantgame.capability.menu;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.ui.menu.CapsuleNavigationPreference;
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils;
import com.taptap.instantgame.capability.openapis.R;

/**
 * Menu item for toggling auto hide navigation bar.
 */
public final class AutoHideNavigationItem implements IMenuItem {

    /**
     * Label text from the last bind; it stays null until bindMenuItemView runs, and getTackName
     * then reads the preference itself.
     */
    private String displayedTrackName;

    @Override
    public void bindMenuItemView(
            Context context,
            ImageView icon,
            TextView label,
            ICircleProgressBar progressBar,
            IRunningGameInfo runningGameInfo) {
        boolean enabled = CapsuleNavigationPreference.INSTANCE.isAutoHideNavigationEnabled(context);
        int iconRes = enabled ? R.drawable.ig_menu_ic_navigation_persistent : R.drawable.ig_menu_ic_navigation_auto_hide;
        if (icon != null) {
            icon.setImageDrawable(IMenuItem.Companion.getDrawable(context, iconRes));
        }
        String text = context.getString(getMenuTextRes(enabled));
        // Stored so getTackName reports the label the user actually saw, even if the setting
        // changes after binding.
        this.displayedTrackName = text;
        if (label != null) {
            label.setText(text);
        }
    }

    @Override
    public void dispose() {
        IMenuItem.DefaultImpls.dispose(this);
    }

    @Override
    public String getTackName(Context context) {
        // Before any bind there is no shown label, so the name is derived from the current
        // preference in the same way binding would.
        if (displayedTrackName == null) {
            boolean enabled = CapsuleNavigationPreference.INSTANCE.isAutoHideNavigationEnabled(context);
            return context.getString(getMenuTextRes(enabled));
        }

        return displayedTrackName;
    }

    @Override
    public boolean onItemClick(Context context, IRunningGameInfo runningGameInfo, Dialog dialog) {
        CapsuleNavigationPreference pref = CapsuleNavigationPreference.INSTANCE;
        boolean curEnabled = pref.isAutoHideNavigationEnabled(context);
        // Example: a stored true becomes false, which is saved and selects the disabled toast;
        // this method does not rebind the icon or label.
        boolean newEnabled = !curEnabled;
        pref.setAutoHideNavigationEnabled(context, newEnabled);

        BaseUIUtils utils = BaseUIUtils.INSTANCE;
        int toastResId = newEnabled
                ? com.taptap.lite.R.string.minisdk_auto_hide_navigation_enabled
                : com.taptap.lite.R.string.minisdk_auto_hide_navigation_disabled;
        String toastMsg = context.getString(toastResId);

        utils.showToast(context, toastMsg);
        return true;
    }

    @Override
    public boolean shouldShow(IRunningGameInfo runningGameInfo) {
        return IMenuItem.DefaultImpls.shouldShow(this, runningGameInfo);
    }

    /**
     * Enabled maps to the persistent-navigation string and disabled to the auto-hide string, so
     * the text names the mode a click would switch to.
     */
    private int getMenuTextRes(boolean enabled) {
        return enabled
                ? com.taptap.lite.R.string.minisdk_persistent_navigation
                : com.taptap.lite.R.string.minisdk_auto_hide_navigation;
    }

    @Override
    public int getPositionOrder() {
        // Order value 8, higher than the feedback (5) and settings (4) entries.
        return 8;
    }
}
