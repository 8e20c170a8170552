package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * What the registry found for one network: whether its adapter and SDK are packaged, their
 * versions, and whether the SDK version and platform are ones the adapter supports.
 */
public final class AdapterOptions {
    public AdNetworkType networkType;
    /** Set by AdapterRegistry.detect only; entries need options that came from detection. */
    public boolean registryDetected;
    public boolean adapterFound;
    public boolean sdkFound;
    public boolean versionFound;
    public boolean versionSupported;
    /** The adapter's capability mask is non-zero and its platform check passes. */
    public boolean featureEnabled;
    public int minVersion;
    public int sdkVersionCode;
    public int adapterVersionCode;
    public String sdkVersionName = "";
    public String adapterVersionName = "";
    public String adapterClassName = "";
    /** Why the network cannot be used; empty when it can. */
    public String unavailableReason = "";
}
