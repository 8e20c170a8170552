package com.tapsdk.tapad.group.config;

/** Holds the process's configuration store. */
public final class ConfigRegistry {
    public static volatile ConfigStore store = new ConfigStore();

    private ConfigRegistry() {
    }
}
