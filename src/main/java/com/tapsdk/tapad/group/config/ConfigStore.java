package com.tapsdk.tapad.group.config;

import android.content.Context;

/**
 * The configuration loads read: the primary snapshot (this host's registry), the secondary one
 * (the other host's, merged in when its epoch matches), and the epoch the last load ran under.
 */
public final class ConfigStore {
    public volatile ConfigSnapshot primary;
    public volatile ConfigSnapshot secondary;
    public volatile long appliedEpoch;

    /** An epoch is ready to load from once the primary snapshot in force carries it. */
    public boolean isReady(long epoch) {
        ConfigSnapshot snapshot = primary;
        return epoch > 0L && snapshot != null && snapshot.adapterSet.epoch == epoch;
    }

    public void applyEpoch(Context context, long epoch) {
        appliedEpoch = epoch;
    }
}
