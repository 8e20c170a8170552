package com.tapsdk.tapad.internal.utils;

import android.content.Context;

/**
 * The ad network's local id for this install: a random id kept with the install's other ids (no
 * hardware id goes into it). Empty until init has a context.
 */
public final class AdnIdProvider {
    public static final AdnIdProvider INSTANCE = new AdnIdProvider();

    private volatile Context context;

    private AdnIdProvider() {
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public String getAdnId() {
        Context current = context;
        return current == null ? "" : DeviceIdentity.getInstance(current).getAdnId();
    }
}
