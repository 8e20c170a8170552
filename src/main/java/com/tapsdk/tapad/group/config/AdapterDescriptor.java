package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * Where a network's adapter lives: its package (loaders are package.Tap + network + format +
 * Loader), its initializer class, and one class of the network's own SDK that shows the SDK is
 * packaged.
 */
public final class AdapterDescriptor {
    public final AdNetworkType networkType;
    public final String packageName;
    public final String initClassName;
    public final String sdkProbeClassName;

    public AdapterDescriptor(AdNetworkType networkType, String packageName, String initClassName, String sdkProbeClassName) {
        this.networkType = networkType;
        this.packageName = packageName;
        this.initClassName = initClassName;
        this.sdkProbeClassName = sdkProbeClassName;
    }
}
