/*
 * Checks the context and key, opens the shared preference file through prefs, and dispatches on
 * op. Reads go through read, which decodes the stored text. Because OP_READ returns the value's
 * length whether or not it copied, a caller can read once with a null or short buffer to learn the
 * size, then read again with a buffer of that length.
 */
package com.tapsdk.tapad.internal.runtime.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The core's persistent key-value store (private preferences "dirichlet_storage", values kept as
 * Base64). Ops: 0 read (copies the value into data when it fits, returns its length, -1 when
 * absent), 1 write data, 2 remove, 3 contains (1 or 0); others -1.
 */
public final class StorageHandler {
    public static final int OP_READ = 0;
    public static final int OP_WRITE = 1;
    public static final int OP_REMOVE = 2;
    public static final int OP_CONTAINS = 3;

    private StorageHandler() {
    }

    public static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller sees the same preference file,
        // whatever Context it passes.
        return context.getApplicationContext().getSharedPreferences("dirichlet_storage", Context.MODE_PRIVATE);
    }

    public static int handle(Context context, int op, String key, byte[] data) {
        // A null or empty key is refused before any preference access, so such a key can never be
        // stored.
        if (context == null || key == null || key.isEmpty()) {
            return -1;
        }
        SharedPreferences prefs = prefs(context);
        switch (op) {
            case OP_READ: {
                byte[] value = read(prefs, key);
                if (value == null) {
                    return -1;
                }
                // A buffer that is too short is left untouched, yet the full length is still
                // returned; a 10-byte value read into a 4-byte buffer returns 10 and copies
                // nothing.
                if (data != null && data.length >= value.length) {
                    System.arraycopy(value, 0, data, 0, value.length);
                }
                return value.length;
            }
            case OP_WRITE:
                // A null data stores an empty array, which reads back as length 0 rather than -1;
                // commit writes synchronously, so its result tells whether the write was
                // persisted.
                return prefs.edit().putString(key, Base64.encodeToString(data == null ? new byte[0] : data,
                        Base64.NO_WRAP)).commit() ? 0 : -1;
            case OP_REMOVE:
                return prefs.edit().remove(key).commit() ? 0 : -1;
            case OP_CONTAINS:
                return prefs.contains(key) ? 1 : 0;
            default:
                return -1;
        }
    }

    public static byte[] read(SharedPreferences prefs, String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return Base64.decode(stored, Base64.NO_WRAP);
        } catch (IllegalArgumentException corrupt) {
            return null;
        }
    }
}
