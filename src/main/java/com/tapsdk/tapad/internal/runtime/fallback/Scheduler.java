package com.tapsdk.tapad.internal.runtime.fallback;

/** Queues a fallback task after a delay; the handle cancels it. */
public interface Scheduler {
    Cancellable schedule(Runnable task, long delayMs);
}
