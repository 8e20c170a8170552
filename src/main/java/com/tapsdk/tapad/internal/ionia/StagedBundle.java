package com.tapsdk.tapad.internal.ionia;

/** A security package read from the store: its bytes, its version, and whether it is the staged candidate. */
public final class StagedBundle {
    public final byte[] data;
    public final long version;
    public final boolean staged;

    public StagedBundle(byte[] data, long version, boolean staged) {
        this.data = data;
        this.version = version;
        this.staged = staged;
    }
}
