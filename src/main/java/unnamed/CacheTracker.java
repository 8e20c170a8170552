/*
 * Tracks cached resources in integer-keyed sorted maps and evicts every entry whose key is 1024 or
 * more behind counter, reporting the evicted names. evictOlderThan trims entriesByStamp, then
 * entriesByKey, then tagsByStamp, and passes each dropped name to recordEvictedKey.
 * recordEvictedKey skips pinned keys and feeds the rest into recentKeys through addBounded.
 * Callers advance counter themselves, and eviction uses its current value.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.crypto.Mac;

public final class CacheTracker {

    /**
     * Cap on recentKeys; once the set grows past it, addBounded drops the oldest insertion.
     */
    private static final int MAX_KEYS = 16384;
    /**
     * Window kept by evictOlderThan: keys up to counter minus this value are dropped.
     */
    private static final int MAX_ENTRIES = 1024;

    public final Mac mac;
    public final TreeMap<Integer, ByteResource> entriesByKey;
    public final TreeMap<Integer, ByteResource> entriesByStamp;
    public final TreeMap<Integer, String> stringsByStamp;
    public final TreeMap<Integer, String> tagsByStamp;
    public final LinkedHashSet<String> pinnedKeys;
    public final LinkedHashSet<String> recentKeys;
    public final HashSet<String> seenKeys;
    public int counter;

    public CacheTracker(Mac mac) {
        this.entriesByKey = new TreeMap<>();
        this.entriesByStamp = new TreeMap<>();
        this.stringsByStamp = new TreeMap<>();
        this.tagsByStamp = new TreeMap<>();
        this.pinnedKeys = new LinkedHashSet<>();
        this.recentKeys = new LinkedHashSet<>();
        this.seenKeys = new HashSet<>();
        this.mac = mac;
    }

    /**
     * Trims only when key was new, by removing the first element, which in a LinkedHashSet is the
     * oldest insertion. Null, empty and duplicate keys leave both the contents and the order
     * unchanged.
     */
    public static void addBounded(LinkedHashSet<String> keys, String key) {
        if (key != null && !key.isEmpty() && keys.add(key) && keys.size() > MAX_KEYS) {
            Iterator<String> it = keys.iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    public final void evictOlderThan(LinkedHashSet<String> out) {
        // Example: counter 1500 gives threshold 476, so every entry keyed 476 or lower goes. A
        // counter of 1024 or less leaves all maps alone.
        final int threshold = this.counter - MAX_ENTRIES;
        if (threshold <= 0) return;
        NavigableMap<Integer, ByteResource> byStamp = this.entriesByStamp.headMap(threshold, true);
        if (!byStamp.isEmpty()) {
            for (ByteResource entry : byStamp.values()) {
                entry.handle = null;
                entry.dirty = true;
                if (!entry.loaded) recordEvictedKey(out, entry.name);
            }
            // Clearing the headMap view removes those entries from the backing map.
            byStamp.clear();
        }
        NavigableMap<Integer, ByteResource> byKey = this.entriesByKey.headMap(threshold, true);
        if (!byKey.isEmpty()) {
            for (ByteResource entry : byKey.values()) {
                if (!entry.loaded) recordEvictedKey(out, entry.name);
            }
            byKey.clear();
        }
        NavigableMap<Integer, String> tags = this.tagsByStamp.headMap(threshold, true);
        if (!tags.isEmpty()) {
            for (String key : tags.values()) {
                recordEvictedKey(out, key);
            }
            tags.clear();
        }
    }

    public final void recordEvictedKey(LinkedHashSet<String> out, String key) {
        if (key == null || key.isEmpty()) return;
        if (this.pinnedKeys.contains(key)) return;
        addBounded(this.recentKeys, key);
        if (out != null) out.add(key);
    }
}
