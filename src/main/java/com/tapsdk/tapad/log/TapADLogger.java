package com.tapsdk.tapad.log;

/**
 * Whether the SDK logs for debugging, as the host's config asks.
 */
public final class TapADLogger {
    public static volatile boolean isDebug;

    private TapADLogger() {
    }

    public static void setIsDebug(boolean on) {
        isDebug = on;
    }
}
