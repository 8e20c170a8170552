/*
 * Caches JSON strings by key and merges concurrent loads of the same key. The first loadJson for a
 * missing key stores its callback and submits the task. Later calls only join that key's waiting
 * list. deliver then caches a non-null result, empties the list and calls every waiter.
 */
package com.tapsdk.tapad.internal.runtime.view;

import android.util.LruCache;

import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public final class JsonCache {

    public static final Pattern JSON_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_-]+\\.json");

    /**
     * Holds at most 16 entries, because the default LruCache sizeOf counts each entry as 1.
     */
    public final LruCache<String, String> memoryCache = new LruCache<>(16);
    /**
     * Maps a key to the callbacks waiting for it. An entry is present only while a load for that
     * key is in flight.
     */
    public final HashMap pendingRequests = new HashMap();

    public final void loadJson(String key, Callable task, JsonCallback callback) {
        String cached = memoryCache.get(key);
        if (cached != null) {
            callback.onResult(cached);
            return;
        }
        List listeners = (List) pendingRequests.get(key);
        if (listeners != null) {
            listeners.add(callback);
            return;
        }
        List fresh = new ArrayList();
        fresh.add(callback);
        pendingRequests.put(key, fresh);
        // Only the first requester reaches this line, so each key has at most one running task at
        // a time.
        ExecutorUtils.submit(task, new JsonLoadCallback(this, key));
    }

    public final void removeIfSame(String key, String json) {
        // This compares by reference, so an entry is removed only when it is that exact string
        // object. A newer string cached for the key stays.
        if (memoryCache.get(key) == json) {
            memoryCache.remove(key);
        }
    }

    public static void deliver(JsonCache cache, String key, String json) {
        List listeners = (List) cache.pendingRequests.remove(key);
        // A failed load (null) is not cached, so the next loadJson for the key starts a new task.
        // Waiters still receive null.
        if (json != null) {
            cache.memoryCache.put(key, json);
        }
        for (JsonCallback listener : (List<JsonCallback>) listeners) {
            listener.onResult(json);
        }
    }
}
