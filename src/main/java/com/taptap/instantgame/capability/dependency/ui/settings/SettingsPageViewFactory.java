/*
 * Builds settings page, row and header views through three factory functions held in static
 * fields, so the host supplies the view implementations. Each setter installs a function, and the
 * matching generate method invokes it with a Context and casts the result to its interface.
 * Because the fields are static, a setter call replaces that factory for the whole process.
 */
package com.taptap.instantgame.capability.dependency.ui.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

public final class SettingsPageViewFactory {

    public static final SettingsPageViewFactory INSTANCE = new SettingsPageViewFactory();

    private SettingsPageViewFactory() {
    }

    private static Function1 pageViewFactory = null;
    private static Function1 itemViewFactory = null;
    private static Function1 titleViewFactory = null;

    /**
     * Needs setPageViewFactory to have been called with a non-null function first, or invoke
     * throws NullPointerException. A function that returns another type fails the cast with
     * ClassCastException. The item and title generators follow the same rule.
     */
    @NonNull
    public final IPermissionSettingsView generateSettingsPageView(@NonNull Context context) {
        return (IPermissionSettingsView) pageViewFactory.invoke(context);
    }

    @NonNull
    public final ISettingsItemView generateSettingsItemView(@NonNull Context context) {
        return (ISettingsItemView) itemViewFactory.invoke(context);
    }

    @NonNull
    public final ISettingsTitleView generateSettingsTitleView(@NonNull Context context) {
        return (ISettingsTitleView) titleViewFactory.invoke(context);
    }

    @Nullable
    public final Function1 getPageViewFactory() {
        return pageViewFactory;
    }

    @Nullable
    public final Function1 getItemViewFactory() {
        return itemViewFactory;
    }

    @Nullable
    public final Function1 getTitleViewFactory() {
        return titleViewFactory;
    }

    public final void setPageViewFactory(@Nullable Function1 pageViewFactory) {
        SettingsPageViewFactory.pageViewFactory = pageViewFactory;
    }

    public final void setItemViewFactory(@Nullable Function1 itemViewFactory) {
        SettingsPageViewFactory.itemViewFactory = itemViewFactory;
    }

    public final void setTitleViewFactory(@Nullable Function1 titleViewFactory) {
        SettingsPageViewFactory.titleViewFactory = titleViewFactory;
    }
}
