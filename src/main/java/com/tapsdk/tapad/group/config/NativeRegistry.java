package com.tapsdk.tapad.group.config;

/** A native adapter registry: its pointer, whether it was released, and its first answer. */
public final class NativeRegistry {
    public final long nativePtr;
    public final ResponseBatch initialBatch;
    public boolean released;

    public NativeRegistry(long nativePtr, ResponseBatch initialBatch) {
        this.nativePtr = nativePtr;
        this.initialBatch = initialBatch;
    }
}
