/*
 * Holds device details as a mutable bean. Platform and benchmarkLevel start at fixed defaults,
 * while the brand, model, CPU, memory, ABI and system strings start null and accept null.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 设备信息
 */
@ApiMarker
public final class DeviceInfo {

    /**
     * Starts as "android", and setPlatform throws on null, so getPlatform never returns null.
     */
    @NotNull
    private String platform = "android";
    /**
     * A primitive int starting at 32; because it has no unset state, a caller cannot tell the
     * default from a measured 32.
     */
    private int benchmarkLevel = 32;
    @Nullable
    private String brand;
    @Nullable
    private String model;
    @Nullable
    private String cpuType;
    /**
     * Stored as text, so its unit and format are whatever the caller supplied; no parsing happens
     * here.
     */
    @Nullable
    private String memorySize;
    @Nullable
    private String abi;
    /**
     * Separate from abi; the two setters write independent fields and nothing keeps them equal.
     */
    @Nullable
    private String deviceAbi;
    @Nullable
    private String system;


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

    /**
     * There is no range check, so negative or zero levels are stored as given.
     */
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

    public final void setModel(@Nullable String model) {
        this.model = model;
    }

    @Nullable
    public final String getCpuType() {
        return this.cpuType;
    }

    public final void setCpuType(@Nullable String cpuType) {
        this.cpuType = cpuType;
    }

    @Nullable
    public final String getMemorySize() {
        return this.memorySize;
    }

    public final void setMemorySize(@Nullable String memorySize) {
        this.memorySize = memorySize;
    }

    @Nullable
    public final String getAbi() {
        return this.abi;
    }

    public final void setAbi(@Nullable String abi) {
        this.abi = abi;
    }

    @Nullable
    public final String getDeviceAbi() {
        return this.deviceAbi;
    }

    public final void setDeviceAbi(@Nullable String deviceAbi) {
        this.deviceAbi = deviceAbi;
    }

    @Nullable
    public final String getSystem() {
        return this.system;
    }

    public final void setSystem(@Nullable String system) {
        this.system = system;
    }
}
