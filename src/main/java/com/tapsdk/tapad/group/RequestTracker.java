package com.tapsdk.tapad.group;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts a session's finished rounds and those that failed on a cached round. */
public final class RequestTracker {
    public final AtomicInteger finished = new AtomicInteger();
    public final AtomicInteger cacheFailures = new AtomicInteger();
    public volatile String lastRequestId = "";

    public void onFinished(String requestId, boolean cacheFailure) {
        lastRequestId = requestId == null ? "" : requestId;
        finished.incrementAndGet();
        if (cacheFailure) {
            cacheFailures.incrementAndGet();
        }
    }
}
