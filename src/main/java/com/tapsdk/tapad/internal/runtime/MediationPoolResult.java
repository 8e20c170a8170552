package com.tapsdk.tapad.internal.runtime;

/**
 * A WasmModule call's answer: the byte count the core wrote (or a negative error code) and a copy
 * of what it wrote, empty on failure.
 */
public final class MediationPoolResult {
    public final int code;
    public final byte[] payload;

    public MediationPoolResult(int code, byte[] payload) {
        this.code = code;
        this.payload = payload;
    }
}
