package com.tapsdk.tapad.internal.runtime.fallback;

/** Runs a fallback task on the main thread. */
public interface MainDispatcher {
    void dispatch(Runnable task);
}
