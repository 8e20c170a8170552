package com.tapsdk.tapad.internal.telemetry;

/** After a handled batch: retry after delayMs, or 0 to go on with the next batch. */
public final class RetryDecision {
    public final long delayMs;

    public RetryDecision(long delayMs) {
        this.delayMs = delayMs;
    }
}
