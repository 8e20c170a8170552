/*
 * Holds a broad system snapshot as a mutable bean: platform and version strings; screen, window
 * and status bar sizes; a SafeArea and a Host; font, language, theme and orientation settings; and
 * permission and system-switch flags. Only platform and mode are non-null strings, starting at
 * "android" and "default", and their setters throw on null. enableDebug, fontSizeSetting and
 * benchmarkLevel are primitives with defaults of false, 16 and 32. Every other field starts null
 * and accepts null, so readers must handle null for them.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 系统信息
 */
@ApiMarker
public final class SystemInfo {
    @NotNull
    private String platform = "android";

    @Nullable
    private String brand;
    @Nullable
    private String model;

    /**
     * 操作系统及版本
     */
    @Nullable
    private String system;

    /**
     * 版本号
     *
     * @zh_hans 版本号
     */
    @Nullable
    private String version;

    /**
     * A third version string beside version and SDKVersion; all are independent nullable strings
     * with no format checks.
     */
    @Nullable
    private String versionTaptap;
    /**
     * 客户端基础库版本
     *
     * @zh_hans 客户端基础库版本
     */
    @Nullable
    private String SDKVersion;

    /**
     * Separate from SDKVersion; a value set in AppBaseInfo is not shared here, because each class
     * holds its own fields.
     */
    @Nullable
    private String tapSDKVersion;
    /**
     * 设备像素比
     *
     * @zh_hans 设备像素比
     */
    @Nullable
    private Float pixelRatio;

    /**
     * 屏幕宽度
     *
     * @zh_hans 屏幕宽度
     */
    @Nullable
    private Integer screenWidth;

    /**
     * 屏幕高度
     *
     * @zh_hans 屏幕高度
     */
    @Nullable
    private Integer screenHeight;
    /**
     * 可用窗口宽度
     *
     * @zh_hans 可用窗口宽度
     */
    @Nullable
    private Integer windowWidth;

    /**
     * 可用窗口高度
     *
     * @zh_hans 可用窗口高度
     */
    @Nullable
    private Integer windowHeight;

    /**
     * 状态栏的高度
     *
     * @zh_hans 状态栏的高度
     */
    @Nullable
    private Integer statusBarHeight;

    /**
     * 安全区域
     *
     * @zh_hans 安全区域
     */
    @Nullable
    private SafeArea safeArea;

    /**
     * 调试模式是否开启
     *
     * @zh_hans 调试模式是否开启
     */
    private boolean enableDebug;
    /**
     * 字体大小设置
     *
     * @zh_hans 字体大小设置
     */
    private int fontSizeSetting = 16;

    /**
     * Nullable with no default, unlike AppBaseInfo, where language starts as "zh_CN" and rejects
     * null.
     */
    @Nullable
    private String language;
    /**
     * This primitive has no unset state, so the default 32 cannot be told apart from an explicitly
     * set 32.
     */
    private int benchmarkLevel = 32;
    @NotNull
    private String mode = "default";

    /**
     * Holds the Host reference itself, so changes made through it later show up through getHost.
     */
    @Nullable
    private Host host;

    /**
     * An empty static method that stores nothing and changes no field, so calling it has no effect
     * on getDeviceOrientation.
     */
    public static void getDeviceOrientation$annotations() {
    }

    /**
     * Also empty; theme is read and written only through getTheme and setTheme.
     */
    public static void getTheme$annotations() {
    }


    /**
     * 系统当前主题
     *
     * @zh_hans 系统当前主题
     */
    @Nullable
    private String theme;
    /**
     * 设备方向
     *
     * @zh_hans 设备方向
     */
    @Nullable
    private String deviceOrientation;

    /**
     * As a Boolean object it has three states: null when not reported, otherwise true or false.
     * The same holds for each permission and switch flag below.
     */
    @Nullable
    /**
     * 是否已拥有定位权限
     *
     * @zh_hans 是否已拥有定位权限
     */
    private Boolean locationAuthorized;

    @Nullable
    /**
     * 是否已拥有麦克风权限
     *
     * @zh_hans 是否已拥有麦克风权限
     */
    private Boolean microphoneAuthorized;
    @Nullable
    /**
     * 是否已拥有摄像头权限
     *
     * @zh_hans 是否已拥有摄像头权限
     */
    private Boolean cameraAuthorized;
    @Nullable
    /**
     * 是否已拥有通知权限
     *
     * @zh_hans 是否已拥有通知权限
     */
    private Boolean notificationAuthorized;
    @Nullable
    /**
     * 是否已拥有日历权限
     *
     * @zh_hans 是否已拥有日历权限
     */
    private Boolean phoneCalendarAuthorized;
    @Nullable
    /**
     * 是否已拥有蓝牙权限
     *
     * @zh_hans 是否已拥有蓝牙权限
     */
    private Boolean bluetoothAuthorized;
    @Nullable
    /**
     * 蓝牙的系统开关
     *
     * @zh_hans 蓝牙的系统开关
     */
    private Boolean bluetoothEnabled;
    @Nullable
    /**
     * 地理位置的系统开关
     *
     * @zh_hans 地理位置的系统开关
     */
    private Boolean locationEnabled;
    @Nullable
    /**
     * Wi-Fi 的系统开关
     *
     * @zh_hans Wi-Fi 的系统开关
     */
    private Boolean wifiEnabled;

    @NotNull
    public final String getPlatform() {
        return this.platform;
    }

    public final void setPlatform(@NotNull String platform) {
        Intrinsics.checkNotNullParameter(platform, "<set-?>");
        this.platform = platform;
    }

    public final int getBenchmarkLevel() {
        return this.benchmarkLevel;
    }

    public final void setBenchmarkLevel(int benchmarkLevel) {
        this.benchmarkLevel = benchmarkLevel;
    }

    @Nullable
    public final String getBrand() {
        return this.brand;
    }

    public final void setBrand(@Nullable String brand) {
        this.brand = brand;
    }

    @Nullable
    public final String getModel() {
        return this.model;
    }

    /**
     * Stored as given; brand and model are independent, and neither is checked for empty strings.
     */
    public final void setModel(@Nullable String model) {
        this.model = model;
    }

    @Nullable
    public final Float getPixelRatio() {
        return this.pixelRatio;
    }

    /**
     * A Float with no range check, so zero or negative ratios are stored as given.
     */
    public final void setPixelRatio(@Nullable Float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    @Nullable
    public final Integer getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * Screen and window sizes are separate fields, and nothing keeps windowWidth at or below
     * screenWidth; either can be null or any integer.
     */
    public final void setScreenWidth(@Nullable Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Nullable
    public final Integer getScreenHeight() {
        return this.screenHeight;
    }

    public final void setScreenHeight(@Nullable Integer screenHeight) {
        // A nullable Integer, where null means not set, which is distinct from a zero height.
        this.screenHeight = screenHeight;
    }

    @Nullable
    public final Integer getWindowWidth() {
        return this.windowWidth;
    }

    public final void setWindowWidth(@Nullable Integer windowWidth) {
        this.windowWidth = windowWidth;
    }

    @Nullable
    public final Integer getWindowHeight() {
        return this.windowHeight;
    }

    public final void setWindowHeight(@Nullable Integer windowHeight) {
        this.windowHeight = windowHeight;
    }

    @Nullable
    public final Integer getStatusBarHeight() {
        return this.statusBarHeight;
    }

    /**
     * Stored on its own; it is not subtracted from windowHeight or folded into safeArea here.
     */
    public final void setStatusBarHeight(@Nullable Integer statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    @Nullable
    public final String getSystem() {
        return this.system;
    }

    public final void setSystem(@Nullable String system) {
        this.system = system;
    }

    @Nullable
    public final String getVersionTaptap() {
        return this.versionTaptap;
    }

    public final void setVersionTaptap(@Nullable String versionTaptap) {
        this.versionTaptap = versionTaptap;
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

    /**
     * Writes the field read by getSDKVersion; the parameter name differs in case from the field
     * name.
     */
    public final void setSDKVersion(@Nullable String sdkVersion) {
        this.SDKVersion = sdkVersion;
    }

    @Nullable
    public final SafeArea getSafeArea() {
        return this.safeArea;
    }

    /**
     * Replaces the whole SafeArea reference, so passing null drops all six edge values at once.
     */
    public final void setSafeArea(@Nullable SafeArea safeArea) {
        this.safeArea = safeArea;
    }

    public final int getFontSizeSetting() {
        return this.fontSizeSetting;
    }

    /**
     * Accepts any int, including zero or negative values.
     */
    public final void setFontSizeSetting(int fontSizeSetting) {
        this.fontSizeSetting = fontSizeSetting;
    }

    @Nullable
    public final String getLanguage() {
        return this.language;
    }

    /**
     * Unlike setMode and setPlatform, this setter accepts null.
     */
    public final void setLanguage(@Nullable String language) {
        this.language = language;
    }

    @Nullable
    public final String getTheme() {
        return this.theme;
    }

    public final void setTheme(@Nullable String theme) {
        // The theme text is not checked, so any string or null is kept.
        this.theme = theme;
    }

    @Nullable
    public final String getDeviceOrientation() {
        return this.deviceOrientation;
    }

    /**
     * Stores the orientation string as given; no list of allowed values is enforced here.
     */
    public final void setDeviceOrientation(@Nullable String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    /**
     * This is a primitive, so it returns false when never set rather than null, unlike
     * AppBaseInfo.getEnableDebug.
     */
    public final boolean getEnableDebug() {
        return this.enableDebug;
    }

    public final void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    @NotNull
    public final String getMode() {
        return this.mode;
    }

    /**
     * Throws on null so that getMode never returns null.
     */
    public final void setMode(@NotNull String mode) {
        Intrinsics.checkNotNullParameter(mode, "<set-?>");
        this.mode = mode;
    }

    @Nullable
    public final Host getHost() {
        return this.host;
    }

    public final void setHost(@Nullable Host host) {
        // Replaces only the reference; the previous Host object itself is left unchanged.
        this.host = host;
    }

    @Nullable
    public final String getTapSDKVersion() {
        return this.tapSDKVersion;
    }

    public final void setTapSDKVersion(@Nullable String tapSDKVersion) {
        this.tapSDKVersion = tapSDKVersion;
    }

    /**
     * Returns the stored Boolean; converting a null result to boolean throws, so check for null
     * first.
     */
    @Nullable
    public final Boolean getLocationAuthorized() {
        return this.locationAuthorized;
    }

    @Nullable
    public final Boolean getMicrophoneAuthorized() {
        return this.microphoneAuthorized;
    }

    @Nullable
    public final Boolean getCameraAuthorized() {
        return this.cameraAuthorized;
    }

    @Nullable
    public final Boolean getNotificationAuthorized() {
        return this.notificationAuthorized;
    }

    @Nullable
    public final Boolean getPhoneCalendarAuthorized() {
        return this.phoneCalendarAuthorized;
    }

    @Nullable
    public final Boolean getBluetoothAuthorized() {
        return this.bluetoothAuthorized;
    }

    /**
     * Each permission setter writes only its own field, and none updates a related switch flag;
     * for example, setting bluetoothAuthorized leaves bluetoothEnabled unchanged.
     */
    public final void setLocationAuthorized(@Nullable Boolean locationAuthorized) {
        this.locationAuthorized = locationAuthorized;
    }

    public final void setMicrophoneAuthorized(@Nullable Boolean microphoneAuthorized) {
        this.microphoneAuthorized = microphoneAuthorized;
    }

    public final void setCameraAuthorized(@Nullable Boolean cameraAuthorized) {
        this.cameraAuthorized = cameraAuthorized;
    }

    public final void setNotificationAuthorized(@Nullable Boolean notificationAuthorized) {
        this.notificationAuthorized = notificationAuthorized;
    }

    public final void setPhoneCalendarAuthorized(@Nullable Boolean phoneCalendarAuthorized) {
        this.phoneCalendarAuthorized = phoneCalendarAuthorized;
    }

    public final void setBluetoothAuthorized(@Nullable Boolean bluetoothAuthorized) {
        this.bluetoothAuthorized = bluetoothAuthorized;
    }

    /**
     * Holds the system switch state, separate from bluetoothAuthorized; a value of true here says
     * nothing about the permission field.
     */
    @Nullable
    public final Boolean getBluetoothEnabled() {
        return this.bluetoothEnabled;
    }

    public final void setBluetoothEnabled(@Nullable Boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    @Nullable
    public final Boolean getLocationEnabled() {
        return this.locationEnabled;
    }

    public final void setLocationEnabled(@Nullable Boolean locationEnabled) {
        // Independent of locationAuthorized; both may be true, false or null in any combination.
        this.locationEnabled = locationEnabled;
    }

    @Nullable
    public final Boolean getWifiEnabled() {
        return this.wifiEnabled;
    }

    /**
     * The last of the switch setters; wifiEnabled has no matching permission field in this class.
     */
    public final void setWifiEnabled(@Nullable Boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

}
