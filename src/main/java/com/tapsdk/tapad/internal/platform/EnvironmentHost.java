package com.tapsdk.tapad.internal.platform;

import android.content.Context;

import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.RuntimeState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host environment the core asks about: the device description and the identifiers the
 * publisher's privacy controller allows. The identifiers are cached until privacy settings
 * change; prefetch collects them off the caller's thread.
 */
public final class EnvironmentHost {
    public final Context context;
    public volatile boolean released;
    private volatile JSONObject cachedIdentifiers;
    private volatile int privacyGeneration;
    private ExecutorService executor;
    /** A privacy change forgets the cached identifiers. */
    public final Runnable privacyListener = () -> {
        synchronized (this) {
            privacyGeneration++;
            cachedIdentifiers = null;
        }
    };

    public EnvironmentHost(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RuntimeState.listeners.addIfAbsent(privacyListener);
    }

    /** {"device": ..., "identifiers": ...}; "include_identifiers": false leaves the identifiers out. */
    public JSONObject buildSnapshot(JSONObject params) throws JSONException {
        JSONObject snapshot = new JSONObject();
        snapshot.put("device", DeviceInfoUtils.collectDeviceInfo(context));
        if (params == null || params.optBoolean("include_identifiers", true)) {
            snapshot.put("identifiers", identifiers());
        }
        return snapshot;
    }

    /** Starts collecting the identifiers in the background; false once released. */
    public synchronized boolean prefetch(JSONObject params) {
        if (released) {
            return false;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(this::identifiers);
        return true;
    }

    private JSONObject identifiers() {
        JSONObject ids = cachedIdentifiers;
        while (ids == null) {
            int generation = privacyGeneration;
            ids = DeviceInfoUtils.collectIdentifiers(RuntimeState.privacyController, context);
            synchronized (this) {
                if (generation != privacyGeneration) {
                    ids = cachedIdentifiers;
                } else if (!released) {
                    cachedIdentifiers = ids;
                }
            }
        }
        return ids;
    }

    public synchronized void release() {
        released = true;
        RuntimeState.listeners.remove(privacyListener);
        cachedIdentifiers = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
