/*
 * Gives singleton access to host settings through one IHostSettingsManager, which init stores in a
 * static field. Each getter forwards the key and default to that manager. Before init, every
 * getter logs an error under the class tag and returns the supplied default.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.host.IHostSettingsManager;

import unnamed.ContainerLog;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsManagerUtil {
    public static final SettingsManagerUtil INSTANCE = new SettingsManagerUtil();
    private static final String TAG = "SettingsManagerUtil";
    /**
     * Set only by init and null until then; a later init replaces it for all subsequent calls.
     */
    private static IHostSettingsManager settingsManagerApi;

    private SettingsManagerUtil() {
    }

    /**
     * When a manager is present, the value comes from its getIntFromSetting with the same default,
     * so handling of a missing key is up to that implementation.
     */
    public final int getInt(String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        IHostSettingsManager iHostSettingsManager = settingsManagerApi;
        if (iHostSettingsManager == null) {
            ContainerLog.Logger2.e(TAG, "settingsManagerApi is null");
            return defaultValue;
        } else if (iHostSettingsManager != null) {
            return iHostSettingsManager.getIntFromSetting(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public final long getLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        IHostSettingsManager iHostSettingsManager = settingsManagerApi;
        if (iHostSettingsManager == null) {
            ContainerLog.Logger2.e(TAG, "settingsManagerApi is null");
            return defaultValue;
        } else if (iHostSettingsManager != null) {
            return iHostSettingsManager.getLongFromSetting(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Unlike getInt and getLong, a null returned by the host is also replaced by defaultValue, so
     * this method never returns null.
     */
    public final String getString(String key, String defaultValue) {
        String stringFromSetting;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        IHostSettingsManager iHostSettingsManager = settingsManagerApi;
        if (iHostSettingsManager == null) {
            ContainerLog.Logger2.e(TAG, "settingsManagerApi is null");
            return defaultValue;
        }
        if (!(iHostSettingsManager == null || (stringFromSetting = iHostSettingsManager.getStringFromSetting(key, defaultValue)) == null)) {
            return stringFromSetting;
        }
        return defaultValue;
    }

    /**
     * Must run before the getters can return host values; every call before it falls back to the
     * defaults.
     */
    public final void init(IHostSettingsManager settingsManagerApi) {
        Intrinsics.checkNotNullParameter(settingsManagerApi, "settingsManagerApi");
        SettingsManagerUtil.settingsManagerApi = settingsManagerApi;
    }
}
