package com.tapsdk.tapad.internal.runtime;

/**
 * A WasmModule call's answer: the byte count the core wrote (or a negative error code), the error
 * the core reported with a written answer (0 when it wrote one) and a copy of what it wrote, empty
 * on failure.
 */
public final class DisplaySnapshotResult {
    public final int code;
    public final int error;
    public final byte[] payload;

    public DisplaySnapshotResult(int code, byte[] payload) {
        this(code, code, payload);
    }

    public DisplaySnapshotResult(int code, int error, byte[] payload) {
        this.code = code;
        this.error = error;
        this.payload = payload;
    }
}
