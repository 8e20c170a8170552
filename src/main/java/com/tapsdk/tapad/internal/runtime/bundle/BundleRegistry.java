package com.tapsdk.tapad.internal.runtime.bundle;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-bundle version records, kept in the app's private preferences. Operations run one at a
 * time; a writing one is committed at its end, and a failing one (or a failed commit) gives the
 * caller's fallback with nothing written.
 */
public final class BundleRegistry {
    private final SharedPreferences preferences;

    public BundleRegistry(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("tapad_dirichlet_bundle_registry", Context.MODE_PRIVATE);
    }

    public synchronized Object execute(BundleOperation operation, boolean write, Object fallback) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Object result = operation.execute(new RegistryTransaction(preferences, editor));
            if (write && !editor.commit()) {
                return fallback;
            }
            return result;
        } catch (RuntimeException failed) {
            return fallback;
        }
    }
}
