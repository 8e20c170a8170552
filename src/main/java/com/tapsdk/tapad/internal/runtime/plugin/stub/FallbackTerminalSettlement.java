package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * The outcome a fallback presentation reports when it ends: 1 when the fallback was shown (its
 * payload is still held) and the user closed it, 2 (failed) otherwise.
 */
public final class FallbackTerminalSettlement {
    private static final int CLOSED_BY_USER = 1;

    private FallbackTerminalSettlement() {
    }

    public static int outcome(int terminalReason, byte[] payload) {
        return terminalReason == CLOSED_BY_USER && payload != null && payload.length > 0 ? 1 : 2;
    }
}
