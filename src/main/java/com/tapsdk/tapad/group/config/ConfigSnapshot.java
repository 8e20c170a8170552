package com.tapsdk.tapad.group.config;

/**
 * The networks a host's registry has active for its pending configuration request, as the registry
 * published them, with that request's version.
 */
public final class ConfigSnapshot {
    public final AdapterInitCoordinator registry;
    public final ConfigVersion version;
    public final AdapterSet adapterSet;

    public ConfigSnapshot(AdapterInitCoordinator registry, ConfigVersion version, AdapterSet adapterSet) {
        this.registry = registry;
        this.version = version;
        this.adapterSet = adapterSet;
    }

    /**
     * Still in force for that request: it is this snapshot's own and its registry has not reset,
     * failed or replaced it since.
     */
    public boolean isValid(ConfigVersion version) {
        return version != null && version == this.version && registry.isCurrent(version);
    }
}
