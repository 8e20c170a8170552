package com.tapsdk.tapad.internal.runtime;

/**
 * Receives the int result of an asynchronous module call on the main thread (0 when the runtime
 * could not run the call).
 */
public interface ResultCallback {
    void onResult(int result);
}
