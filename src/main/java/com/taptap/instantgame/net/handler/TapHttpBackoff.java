package com.taptap.instantgame.net.handler;

/**
 * The waits between the attempts of one request: 1 s, then 2 s, then no more attempts.
 */
public final class TapHttpBackoff {
    private static final long[] DELAYS_MS = {1000L, 2000L};
    private int retries;

    /** The wait before the next attempt, or -1 once the attempts are used up. */
    public synchronized long nextDelayMillis() {
        if (retries >= DELAYS_MS.length) {
            return -1L;
        }
        return DELAYS_MS[retries++];
    }

    public synchronized void reset() {
        retries = 0;
    }
}
