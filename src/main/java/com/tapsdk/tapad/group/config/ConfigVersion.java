package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.adapter.AdapterInitializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One adapter configuration request as the registry runs it: its networks by id, the native
 * registry handle, and the initializers loaded and activated so far.
 */
public final class ConfigVersion {
    public final long originId;
    public final long sequence;
    public final Map<Integer, AdapterEntry> entries;
    public final Map<Integer, AdapterInitializer> loadedInitializers = new ConcurrentHashMap<>();
    public final Map<Integer, AdapterInitializer> activeInitializers = new ConcurrentHashMap<>();
    public volatile NativeHandle nativeHandle;
    public volatile boolean resultDelivered;

    public ConfigVersion(long originId, long sequence, Map<Integer, AdapterEntry> entries) {
        this.originId = originId;
        this.sequence = sequence;
        this.entries = entries;
    }
}
