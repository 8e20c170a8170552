package com.tapsdk.tapad.internal.telemetry;

import com.tapsdk.tapad.internal.runtime.NativeLibraryLoader;

/**
 * The telemetry core in the runtime library: it keeps each client's event queue, cuts batches to
 * post and decides retries; the Java side persists the queue and does the HTTP.
 */
public final class RustTelemetryBridge {
    static {
        NativeLibraryLoader.load();
    }

    private RustTelemetryBridge() {
    }

    /** Takes a client's config; false when the core refuses it or is not available. */
    public static native boolean configure(String configJson);

    /** The client's delivery policy as JSON ("delivery_deadline_ms"), or "" without one. */
    public static native String deliveryPolicy(String clientId);

    /** Puts a saved queue back; false when the core rejects it. */
    public static native boolean restoreQueue(String clientId, String queueJson);

    /** The client's queue as JSON, for saving. */
    public static native String snapshotQueue(String clientId);

    /** Queues an event after the core's own event filters. */
    public static native boolean enqueue(String clientId, String eventId, String fieldsJson, int count);

    /** Queues an event whose filters the caller already applied. */
    public static native boolean enqueueFiltered(String clientId, String eventId, String fieldsJson, int count);

    /** The next batch due ("server_url", "post_body"), or "" when none is due. */
    public static native String nextBatch(String clientId);

    /** The next batch even if it is not due yet, or "" when the queue is empty. */
    public static native String nextForcedBatch(String clientId);

    /** The core's verdict on a posted batch ("outcome": success, drop or retry), or "". */
    public static native String deliveryOutcome(int status, int httpCode, String clientId, String body);
}
