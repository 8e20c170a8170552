/*
 * Holds basic app information as a mutable bean: version strings, an optional Host, debug and font
 * flags, and language and mode settings. Nullable fields start null and accept null. The language,
 * translateLanguage and mode strings start with fixed defaults and their setters throw on null, so
 * those getters never return null.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 小游戏基础信息
 */
@ApiMarker
public final class AppBaseInfo {

    /**
     * Kept separate from tapSDKVersion and version; all three are independent nullable strings
     * with no format checks.
     */
    @Nullable
    private String SDKVersion;
    @Nullable
    private String tapSDKVersion;

    @Nullable
    private String version;

    /**
     * 宿主信息
     */
    @Nullable
    private Host host;
    /**
     * 调试模式是否开启
     *
     * @zh_hans 调试模式是否开启
     */
    @Nullable
    private Boolean enableDebug;

    /**
     * 显示字体的缩放比例
     *
     * @zh_hans 显示字体的缩放比例
     */
    @Nullable
    private Float fontSizeScaleFactor;


    /**
     * 语言设置
     *
     * @zh_hans 语言设置
     */
    @NotNull
    private String translateLanguage = "language_default";

    /**
     * 客户端当前语言
     *
     * @zh_hans 客户端当前语言
     */
    @NotNull
    private String language = "zh_CN";

    /**
     * 字体大小设置
     *
     * @zh_hans 字体大小设置
     */
    private int fontSizeSetting = 16;

    /**
     * Starts as "default" and, like the other non-null strings, cannot be reset to null through
     * setMode.
     */
    @NotNull
    private String mode = "default";

    public AppBaseInfo() {
    }

    /**
     * This is a Boolean object, so null means the flag was never set, which is distinct from
     * false; SystemInfo uses a primitive for the same name.
     */
    @Nullable
    public final Boolean getEnableDebug() {
        return this.enableDebug;
    }

    public final void setEnableDebug(@Nullable Boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    /**
     * Null until set and independent of fontSizeSetting; changing one does not update the other.
     */
    @Nullable
    public final Float getFontSizeScaleFactor() {
        return this.fontSizeScaleFactor;
    }

    public final void setFontSizeScaleFactor(@Nullable Float fontSizeScaleFactor) {
        this.fontSizeScaleFactor = fontSizeScaleFactor;
    }

    @NotNull
    public final String getTranslateLanguage() {
        return this.translateLanguage;
    }

    public final void setTranslateLanguage(@NotNull String translateLanguage) {
        // Throws if the argument is null, which keeps the field non-null.
        Intrinsics.checkNotNullParameter(translateLanguage, "<set-?>");
        this.translateLanguage = translateLanguage;
    }

    @NotNull
    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(@NotNull String language) {
        Intrinsics.checkNotNullParameter(language, "<set-?>");
        this.language = language;
    }

    /**
     * A primitive int that starts at 16, with no range check, so zero or negative values are
     * stored as given.
     */
    public final int getFontSizeSetting() {
        return this.fontSizeSetting;
    }

    public final void setFontSizeSetting(int fontSizeSetting) {
        this.fontSizeSetting = fontSizeSetting;
    }

    @NotNull
    public final String getMode() {
        return this.mode;
    }

    public final void setMode(@NotNull String mode) {
        Intrinsics.checkNotNullParameter(mode, "<set-?>");
        this.mode = mode;
    }


    @Nullable
    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(@Nullable String version) {
        this.version = version;
    }

    @Nullable
    public final String getSDKVersion() {
        return this.SDKVersion;
    }

    @Nullable
    public final String getTapSDKVersion() {
        return this.tapSDKVersion;
    }

    public final void setTapSDKVersion(@Nullable String tapSDKVersion) {
        this.tapSDKVersion = tapSDKVersion;
    }

    public final void setSDKVersion(@Nullable String sdkVersion) {
        this.SDKVersion = sdkVersion;
    }

    @Nullable
    public final Host getHost() {
        return this.host;
    }

    /**
     * Stores the Host reference itself, so later changes made through that object are visible via
     * getHost.
     */
    public final void setHost(@Nullable Host host) {
        this.host = host;
    }
}
