package com.tapsdk.tapad.internal.runtime;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One pending mediation control request: its kind (1 config, 2 load), who gets the outcome, its
 * timeout and the watchdog that enforces it.
 */
public final class ModuleState {
    public final int kind;
    public final MediationResultCallback callback;
    public final long timeoutMs = MediationRuntimeBridge.runtimeTimeoutMs;
    /** Milliseconds of System.nanoTime, the clock emitDiagnostics measures against. */
    public final long startMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    public volatile ScheduledFuture<?> watchdog;

    public ModuleState(int kind, MediationResultCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
