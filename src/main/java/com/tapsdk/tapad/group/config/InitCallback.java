/*
 * Receives one network initializer's success or failure and forwards it to the registry's
 * finishStage. It passes along the version, entry, init token and shared finished flag it was
 * built with, together with the elapsed time since the stage started.
 */
package com.tapsdk.tapad.group.config;

import android.os.SystemClock;

import com.tapsdk.tapad.group.adapter.AdapterInitCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/** A network initializer's answer, finishing its init stage in the registry (the first answer counts). */
public final class InitCallback implements AdapterInitCallback {
    public final AdapterInitCoordinator registry;
    public final ConfigVersion version;
    public final AdapterEntry entry;
    public final long queuedAt;
    public final int initToken;
    /**
     * Shared with whoever created this callback and passed on to finishStage, where only the first
     * answer counts.
     */
    public final AtomicBoolean finished;
    /**
     * An elapsedRealtime reading; the time reported is now minus this value. For example, a start
     * at 10000 and an answer at 10350 report 350 ms.
     */
    public final long startedAt;

    public InitCallback(AdapterInitCoordinator registry, ConfigVersion version, AdapterEntry entry, long queuedAt,
                        int initToken, AtomicBoolean finished, long startedAt) {
        this.registry = registry;
        this.version = version;
        this.entry = entry;
        this.queuedAt = queuedAt;
        this.initToken = initToken;
        this.finished = finished;
        this.startedAt = startedAt;
    }

    @Override
    public void onSuccess() {
        registry.finishStage(version, entry, initToken, finished, true, 0, "", SystemClock.elapsedRealtime() - startedAt);
    }

    @Override
    public void onFailure(int code, String message) {
        // Passes the network's own code and message on; success sends code 0 and an empty message.
        registry.finishStage(version, entry, initToken, finished, false, code, message, SystemClock.elapsedRealtime() - startedAt);
    }
}
