/*
 * Chooses the content provider URI prefix for the current package according to a process-wide
 * plugin flag.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;

import unnamed.MiscUtils;

/**
 * 插件模式下的工作适配
 */
public final class PluginWorkAround {
    public static final PluginWorkAround INSTANCE = new PluginWorkAround();

    /**
     * Defaults to true, so the delegate provider prefix is used until setPluginEnv(false) is
     * called.
     */
    private static boolean isPluginEnv = true;

    private PluginWorkAround() {
    }


    public final String getContentProviderPrefix(Context context) {
        if (isPluginEnv) {
            // Both branches pass the same scheme and package name, and differ only in the provider
            // suffix.
            return MiscUtils.concatThree("content://", context.getPackageName(), ".InstantGameProvider.delegateprovider");
        } else {
            return MiscUtils.concatThree("content://", context.getPackageName(), ".InstantGameProvider");
        }
    }

    public final void setPluginEnv(boolean isPluginEnv) {
        PluginWorkAround.isPluginEnv = isPluginEnv;
    }

    public final boolean isPluginEnv() {
        return isPluginEnv;
    }
}
