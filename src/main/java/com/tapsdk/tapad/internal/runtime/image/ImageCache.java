package com.tapsdk.tapad.internal.runtime.image;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/**
 * Decoded creative images by source key and requested size, held in memory within an eighth of
 * the heap.
 */
public final class ImageCache {
    private static final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getAllocationByteCount();
                }
            };

    private ImageCache() {
    }

    /** Drops the source's images at every size they were decoded for. */
    public static void evict(String source) {
        if (source != null) {
            for (String key : memory.snapshot().keySet()) {
                if (key.startsWith(source + "#")) {
                    memory.remove(key);
                }
            }
        }
    }

    /** Background and critical levels drop everything; a running app under pressure keeps half. */
    public static void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memory.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            memory.trimToSize(memory.size() / 2);
        }
    }

    public static Bitmap get(String key) {
        return key == null ? null : memory.get(key);
    }

    public static void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memory.put(key, bitmap);
        }
    }

    /** Callers check Log.isLoggable("DirichletImage", DEBUG) first. */
    public static void logDebug(String message) {
        Log.d("DirichletImage", message);
    }
}
