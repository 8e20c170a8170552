package com.tapsdk.tapad.internal.runtime.fallback;

/**
 * Termination codes of a fallback session: 1 closed by the user, 2 closed by the core, 3 timed out,
 * 4 replaced, 5 failed, 6 dismissed before anything showed. The core's close step and the
 * terminal event carry the same numbers; an unknown one reads as 0.
 */
public final class CodeMapper {
    private CodeMapper() {
    }

    public static int code(int close) {
        return close >= 1 && close <= 6 ? close : 0;
    }

    public static int terminalReason(int code) {
        return code >= 1 && code <= 6 ? code : 0;
    }
}
