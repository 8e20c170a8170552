package com.tapsdk.tapad.group.config;

/** The process's one initializer, which also holds the SDK's global settings path. */
public final class SettingsHolder {
    public static final AdNetworkInitializer INSTANCE = new AdNetworkInitializer();

    private SettingsHolder() {
    }
}
