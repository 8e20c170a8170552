/*
 * Holds four nullable system settings, an orientation string plus WiFi, location and Bluetooth
 * switch flags, each with a plain getter and setter; a new instance has all four set to null.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;

/**
 * 系统设置
 */
@ApiMarker
public final class SystemSetting {


    /**
     * 设备方向
     *
     * @zh_hans 设备方向
     */
    @Nullable
    private String deviceOrientation;
    /**
     * 手机是否开启系统 WiFi 开关
     *
     * @zh_hans 手机是否开启系统 WiFi 开关
     */
    @Nullable
    private Boolean wifiEnabled;
    /**
     * 手机是否开启系统定位开关
     *
     * @zh_hans 手机是否开启系统定位开关
     */
    @Nullable
    private Boolean locationEnabled;
    /**
     * 手机是否开启系统蓝牙开关
     *
     * @zh_hans 手机是否开启系统蓝牙开关
     */
    @Nullable
    private Boolean bluetoothEnabled;

    /**
     * An empty static method; calling it reads or writes no field.
     */
    public static void getDeviceOrientation$annotations() {
    }

    @Nullable
    public final String getDeviceOrientation() {
        return this.deviceOrientation;
    }

    /**
     * The orientation value is not checked, so any string or null is stored.
     */
    public final void setDeviceOrientation(@Nullable String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    @Nullable
    public final Boolean getWifiEnabled() {
        return this.wifiEnabled;
    }

    /**
     * As a Boolean object, null stays distinct from false and means the switch state was not set.
     */
    public final void setWifiEnabled(@Nullable Boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    @Nullable
    public final Boolean getLocationEnabled() {
        return this.locationEnabled;
    }

    public final void setLocationEnabled(@Nullable Boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    @Nullable
    public final Boolean getBluetoothEnabled() {
        return this.bluetoothEnabled;
    }

    /**
     * Writes only bluetoothEnabled; the other switches keep their values.
     */
    public final void setBluetoothEnabled(@Nullable Boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

}
