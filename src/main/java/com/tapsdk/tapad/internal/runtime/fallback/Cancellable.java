package com.tapsdk.tapad.internal.runtime.fallback;

/** A queued task that can still be taken back. */
public interface Cancellable {
    void cancel();
}
