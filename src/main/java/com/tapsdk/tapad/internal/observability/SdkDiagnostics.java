package com.tapsdk.tapad.internal.observability;

import android.util.Log;

/**
 * Diagnostic trace of init, config, runtime and adapter steps, written to the log only while the
 * host enabled debugging.
 */
public final class SdkDiagnostics {

    public enum Event {
        INIT_START,
        INIT_IO_START,
        INIT_SUCCESS,
        INIT_FAILURE,
        INIT_TIMEOUT,
        INIT_LATE_RESULT,
        CONFIG_START,
        CONFIG_SUCCESS,
        CONFIG_FAILURE,
        CONFIG_TIMEOUT,
        CONFIG_LATE_RESULT,
        RUNTIME_START,
        RUNTIME_READY,
        RUNTIME_FAILURE,
        MODULE_READY,
        CORE_DISPATCH,
        ADAPTER_INIT_START,
        ADAPTER_INIT_QUEUED,
        ADAPTER_INIT_APPLIED,
        ADAPTER_INIT_FAILURE,
        ADAPTER_INIT_LATE_RESULT,
        ADAPTER_VERSION_MISMATCH
    }

    private static volatile boolean enabled;

    private SdkDiagnostics() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * traceId ties the events of one init or request together; elapsedMs is measured from its
     * start, timeoutMs is the limit it runs under and code its result (0 for none).
     */
    public static void emit(Event event, long traceId, int network, long elapsedMs, long timeoutMs, int code) {
        if (!enabled) {
            return;
        }
        Log.d("TapAdDiagnostics", event + " trace=" + traceId + " network=" + network + " elapsed=" + elapsedMs
                + "ms timeout=" + timeoutMs + "ms code=" + code);
    }
}
