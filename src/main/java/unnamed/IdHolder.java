package unnamed;

import android.content.SharedPreferences;

/**
 * Where the identity client keeps the ids it last received (themis_pre_oneid, themis_cached_tdid):
 * preferences is a TypedComponent whose payload is the client's SharedPreferences, keyedStore the
 * HostBridge3 over the store of the configured storage key, or null without one. The preferences file is read from disk
 * once, before its first read; reset makes the next read load it again after ids are removed.
 */
public final class IdHolder {
    public Object preferences;
    public Object keyedStore;
    private boolean loaded;

    public final synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // getAll blocks until the file has been read, so the reads that follow see stored ids.
        ((SharedPreferences) ((TypedComponent) preferences).payload).getAll();
        loaded = true;
    }

    public final synchronized void reset() {
        loaded = false;
    }
}
