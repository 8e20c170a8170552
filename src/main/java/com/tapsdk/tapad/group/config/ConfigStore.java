package com.tapsdk.tapad.group.config;

import android.content.Context;

/**
 * The configuration loads read: the primary snapshot (host 1's registry, the one init reports
 * through) and the secondary one (host 2's, the claimed third-party adapters, merged in when its
 * epoch matches). An epoch is the init request id the registries' requests carry.
 */
public final class ConfigStore {
    public volatile ConfigSnapshot primary;
    public volatile ConfigSnapshot secondary;

    /** An epoch is ready while its init request is still the active one. */
    public boolean isReady(long epoch) {
        return SettingsHolder.INSTANCE.isActiveRequest(epoch);
    }

    /** A load under an epoch starts the claimed adapters' init for it, as preloadThirdPartyAdapters does. */
    public void applyEpoch(Context context, long epoch) {
        SettingsHolder.INSTANCE.scheduleAdapterInit(context, epoch);
    }

    /** A registry publishes its active networks here each time a response batch has changed them. */
    public void publish(AdapterInitCoordinator registry, ConfigVersion version) {
        ConfigSelection selection = registry.phase;
        ConfigSnapshot snapshot = new ConfigSnapshot(registry, version,
                new AdapterSet(selection.originId, selection.networkIds));
        if (registry == SettingsHolder.INSTANCE.mHost1Registry) {
            primary = snapshot;
        } else {
            secondary = snapshot;
        }
    }
}
