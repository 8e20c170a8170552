package com.tapsdk.tapad.internal.ionia;

/**
 * Reads the security module's reply to a permission evaluation into a SecurityResult.
 * Format not in the first commit: reports unavailable. The reply layout is not told, so decode
 * throws, and the caller turns that into status 3 (module unavailable).
 */
public final class DecodeTask {
    private DecodeTask() {
    }

    public static SecurityResult decode(byte[] reply) {
        throw new PayloadFormatException("reply format not in the first commit: unavailable");
    }
}
