package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;

/** One network to initialize: its init config, initializer class and registry flags. */
public final class AdapterEntry {
    public final AdNetworkType networkType;
    public final AdapterInitConfig initConfig;
    public final String initializerClassName;
    public final AdapterFlags descriptor;
    /** Whether a version mismatch is shown to the developer as a toast. */
    public final boolean versionToastEnabled;

    public AdapterEntry(AdNetworkType networkType, AdapterInitConfig initConfig, String initializerClassName,
                        AdapterFlags descriptor, boolean versionToastEnabled) {
        this.networkType = networkType;
        this.initConfig = initConfig;
        this.initializerClassName = initializerClassName;
        this.descriptor = descriptor;
        this.versionToastEnabled = versionToastEnabled;
    }
}
