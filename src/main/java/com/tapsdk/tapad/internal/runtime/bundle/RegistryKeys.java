package com.tapsdk.tapad.internal.runtime.bundle;

import android.content.SharedPreferences;

/** Removes one key in a transaction's editor and names the next one (bundle id + suffix). */
public final class RegistryKeys {
    private RegistryKeys() {
    }

    public static String removeAndConcat(SharedPreferences.Editor editor, String removeKey, String bundleId,
                                         String suffix) {
        editor.remove(removeKey);
        return bundleId + suffix;
    }
}
