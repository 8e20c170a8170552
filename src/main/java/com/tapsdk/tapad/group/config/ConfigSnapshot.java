package com.tapsdk.tapad.group.config;

/** The networks a finished configuration request left in force, with the request they came from. */
public final class ConfigSnapshot {
    public final ConfigVersion version;
    public final AdapterSet adapterSet;

    public ConfigSnapshot(ConfigVersion version, AdapterSet adapterSet) {
        this.version = version;
        this.adapterSet = adapterSet;
    }

    /**
     * Still in force for that request: it is this snapshot's own, its result was delivered and its
     * native registry was not failed away since.
     */
    public boolean isValid(ConfigVersion version) {
        return version != null && version == this.version && version.resultDelivered && version.nativeHandle != null;
    }
}
