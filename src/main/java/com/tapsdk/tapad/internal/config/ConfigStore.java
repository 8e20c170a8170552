package com.tapsdk.tapad.internal.config;

import android.content.Context;

/**
 * The SDK config values the security manager reads: the ionia config JSON and the session token.
 * Nothing in the first commit fills them (the SDK config response that carries them is not
 * there), so they stay empty and IoniaManager.configure falls back to its defaults (disabled).
 */
public final class ConfigStore {
    public static final ConfigStore INSTANCE = new ConfigStore();

    public volatile String ioniaConfig = "";
    public volatile String sessionToken = "";
    private volatile Context context;

    private ConfigStore() {
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }
}
