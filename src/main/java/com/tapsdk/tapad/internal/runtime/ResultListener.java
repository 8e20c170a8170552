package com.tapsdk.tapad.internal.runtime;

/** Takes an asset task's encoded result (the fact the core's asset runtime reads). */
public interface ResultListener {
    void onResult(byte[] fact);
}
