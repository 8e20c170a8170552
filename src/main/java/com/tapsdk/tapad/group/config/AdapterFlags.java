package com.tapsdk.tapad.group.config;

/**
 * One adapter as the runtime's adapter registry takes it: network id, support bits (see
 * AdNetworkInitializer.createAdapterEntry), the minimum version, and the detected versions.
 */
public final class AdapterFlags {
    public final int networkId;
    public final int support;
    public final int minVersion;
    public final int sdkVersionCode;
    public final int adapterVersionCode;
    public final String sdkVersionName;
    public final String adapterVersionName;
    public final String adapterClassName;
    /** The versions a mismatch warning names: the minimum version asked for and the SDK found. */
    public final String expectedVersion;
    public final String currentVersion;

    public AdapterFlags(int networkId, int support, int minVersion, int sdkVersionCode, int adapterVersionCode,
                        String sdkVersionName, String adapterVersionName, String adapterClassName) {
        this.networkId = networkId;
        this.support = support;
        this.minVersion = minVersion;
        this.sdkVersionCode = sdkVersionCode;
        this.adapterVersionCode = adapterVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.adapterVersionName = adapterVersionName;
        this.adapterClassName = adapterClassName;
        this.expectedVersion = minVersion > 0 ? String.valueOf(minVersion) : "";
        this.currentVersion = sdkVersionName == null ? "" : sdkVersionName;
    }
}
