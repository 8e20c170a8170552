/*
 * Carries a settings result as a nullable map from string keys to Boolean flags, stored and
 * returned by plain accessors.
 */
package com.taptap.instantgame.capability.openapis.setting;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;

/**
 * 设置权限结果
 */
@ApiMarker
public final class SettingResultData {
    @Nullable
    private Map<String, Boolean> authSetting;

    @Nullable
    public final Map<String, Boolean> getAuthSetting() {
        return this.authSetting;
    }

    public final void setAuthSetting(@Nullable Map<String, Boolean> authSetting) {
        // Stores the caller's map reference as given.
        this.authSetting = authSetting;
    }
}
