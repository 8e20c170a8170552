package com.tapsdk.tapad.internal.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the ad runtime library's shared adapter registry (AdapterRegistryNativeBridge's
 * natives, forwarded here by stubs/native/dirichlet), which is not rebuilt. It decides per network
 * from what the SDK detected (the support bits: adapter 2, SDK 4, supported version 8, feature 16):
 * a network with all four is initialized (action 1 with an init token), any other is skipped
 * (action 4, reason 1 adapter, 2 SDK, 3 version, 4 feature missing). An init result activates the
 * network (action 2) or drops it (action 3, reason 10); the counts run until every network is
 * settled.
 */
public final class AdapterRegistryStandIn {
    private static final AtomicLong handles = new AtomicLong();
    private static final AtomicInteger tokens = new AtomicInteger();
    private static final Map<Long, Registry> registries = new ConcurrentHashMap<>();

    private static final class Registry {
        final Map<Integer, Integer> support = new LinkedHashMap<>();
        final Map<Integer, Integer> pending = new ConcurrentHashMap<>();
        int initialized;
        int failed;
        int skipped;
    }

    private AdapterRegistryStandIn() {
    }

    public static long create(byte[] adapters) {
        try {
            JSONArray list = new JSONArray(new String(adapters, StandardCharsets.UTF_8));
            Registry registry = new Registry();
            for (int i = 0; i < list.length(); i++) {
                JSONObject adapter = list.getJSONObject(i);
                registry.support.put(adapter.getInt("network_id"), adapter.getInt("support"));
            }
            long handle = handles.incrementAndGet();
            registries.put(handle, registry);
            return handle;
        } catch (Throwable invalid) {
            return 0L;
        }
    }

    public static byte[] initialBatch(long handle) {
        Registry registry = registries.get(handle);
        if (registry == null) {
            return null;
        }
        synchronized (registry) {
            JSONArray operations = new JSONArray();
            for (Map.Entry<Integer, Integer> entry : registry.support.entrySet()) {
                int support = entry.getValue();
                int reason = (support & 2) == 0 ? 1 : (support & 4) == 0 ? 2 : (support & 8) == 0 ? 3 : (support & 16) == 0 ? 4 : 0;
                if (reason == 0) {
                    int token = tokens.incrementAndGet();
                    registry.pending.put(token, entry.getKey());
                    operations.put(op(entry.getKey(), 1, token));
                } else {
                    registry.skipped++;
                    operations.put(op(entry.getKey(), 4, reason));
                }
            }
            return batch(registry, operations);
        }
    }

    public static byte[] applyInitResult(long handle, int token, boolean succeeded) {
        Registry registry = registries.get(handle);
        if (registry == null) {
            return null;
        }
        synchronized (registry) {
            Integer network = registry.pending.remove(token);
            JSONArray operations = new JSONArray();
            if (network != null) {
                if (succeeded) {
                    registry.initialized++;
                } else {
                    registry.failed++;
                }
                operations.put(op(network, succeeded ? 2 : 3, succeeded ? 0 : 10));
            }
            return batch(registry, operations);
        }
    }

    /** Drops every network still pending; the SDK lets go of their initializers. */
    public static byte[] reset(long handle) {
        Registry registry = registries.get(handle);
        if (registry == null) {
            return null;
        }
        synchronized (registry) {
            JSONArray operations = new JSONArray();
            for (Integer network : registry.pending.values()) {
                operations.put(op(network, 5, 0));
            }
            registry.pending.clear();
            return batch(registry, operations);
        }
    }

    public static void release(long handle) {
        registries.remove(handle);
    }

    /** An operation; an init (action 1) carries its token where the others carry their reason. */
    private static JSONObject op(int network, int action, int reason) {
        try {
            return new JSONObject().put("network_id", network).put("action", action)
                    .put(action == 1 ? "init_token" : "reason", reason);
        } catch (Throwable impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static byte[] batch(Registry registry, JSONArray operations) {
        try {
            int settled = registry.initialized + registry.failed + registry.skipped;
            return new JSONObject().put("status", 0).put("operations", operations)
                    .put("initialized", registry.initialized).put("failed", registry.failed)
                    .put("skipped", registry.skipped).put("finished", settled == registry.support.size())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Throwable impossible) {
            return null;
        }
    }
}
