package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.internal.runtime.storage.StorageHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the core's reads of values it already read or wrote in this process from memory;
 * everything else goes on to the persistent store (Integer.MIN_VALUE: not answered here). Writes
 * and removes update the memory copy and still go on.
 */
public final class StorageRouter {
    private static final ConcurrentHashMap<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private StorageRouter() {
    }

    public static int handle(Context context, int op, String key, byte[] data) {
        if (key == null || key.isEmpty()) {
            return Integer.MIN_VALUE;
        }
        switch (op) {
            case StorageHandler.OP_READ: {
                byte[] value = CACHE.get(key);
                if (value == null && context != null) {
                    value = StorageHandler.read(StorageHandler.prefs(context), key);
                    if (value != null) {
                        CACHE.put(key, value);
                    }
                }
                if (value == null) {
                    return Integer.MIN_VALUE;
                }
                if (data != null && data.length >= value.length) {
                    System.arraycopy(value, 0, data, 0, value.length);
                }
                return value.length;
            }
            case StorageHandler.OP_WRITE:
                CACHE.put(key, data == null ? new byte[0] : data.clone());
                return Integer.MIN_VALUE;
            case StorageHandler.OP_REMOVE:
                CACHE.remove(key);
                return Integer.MIN_VALUE;
            default:
                return Integer.MIN_VALUE;
        }
    }
}
