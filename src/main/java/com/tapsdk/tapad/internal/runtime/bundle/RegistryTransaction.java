package com.tapsdk.tapad.internal.runtime.bundle;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One pass over the bundle registry: reads see the stored values and the puts made earlier in the
 * same pass; writes go to the editor, which BundleRegistry commits when the pass may write. A
 * missing number reads as 0 and a missing set as empty.
 */
public final class RegistryTransaction {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    private final Map<String, Object> written = new HashMap<>();

    public RegistryTransaction(SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.preferences = preferences;
        this.editor = editor;
    }

    public long getLong(String key) {
        Object value = written.get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        try {
            return preferences.getLong(key, 0L);
        } catch (ClassCastException wrongType) {
            return 0L;
        }
    }

    public void putLong(long value, String key) {
        written.put(key, value);
        editor.putLong(key, value);
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key) {
        Object value = written.get(key);
        if (value instanceof Set) {
            return Collections.unmodifiableSet((Set<String>) value);
        }
        try {
            Set<String> stored = preferences.getStringSet(key, null);
            return stored == null ? Collections.<String>emptySet() : new HashSet<>(stored);
        } catch (ClassCastException wrongType) {
            return Collections.emptySet();
        }
    }

    public void putStringSet(String key, Set<String> values) {
        Set<String> copy = new HashSet<>(values);
        written.put(key, copy);
        editor.putStringSet(key, copy);
    }
}
