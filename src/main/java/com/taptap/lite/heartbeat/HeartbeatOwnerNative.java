/*
 * Declares native entry points, plus Java helpers that move text into and out of byte arenas split
 * into fixed 65-byte slots. Most natives take a long handle as their first argument, the same type
 * that open returns. Every native except open returns an int, and they exchange data through
 * arrays the caller allocates. The helpers keep each slot as at most 64 bytes of UTF-8 followed by
 * zero bytes. HeartbeatSegmentStore uses the same layout when it builds arenas for its policy
 * calls.
 */
package com.taptap.lite.heartbeat;

import java.nio.charset.StandardCharsets;

public abstract class HeartbeatOwnerNative {
    public static native long open(int[] config, long nowMs, int[] status);

    public static native int release(long handle);

    public static native int claim(
        long handle,
        long nowMs,
        byte[] arena,
        long[] slots,
        int[] laneHints,
        int laneCount,
        long leaseMs,
        int[] ownerLane,
        int[] laneSlots,
        long[] leaseTokens,
        int[] plansWords,
        byte[] planArena
    );

    public static native int inFlight(
        long handle,
        byte[] arena,
        long[] slots,
        int[] capacities,
        int slotCount,
        int[] plansWords
    );

    public static native int sendPlan(
        long handle,
        long leaseToken,
        long[] slots,
        int[] wordCounts,
        byte[] arena
    );

    public static native int ackApply(
        long handle,
        long leaseToken,
        int arrivalActive,
        int groupCount,
        byte[] groupKinds,
        long[] groupAckTokens,
        int[] groupSlots,
        byte[] protectedArena,
        int protectedCount,
        long serverTimeMs,
        long[] outSlots,
        int[] outWordCounts,
        byte[] outArena
    );

    public static native int sendFailed(
        long handle,
        long leaseToken,
        int retryable,
        long serverTimeMs,
        long retryAfterMs,
        long[] atomicSlots,
        int[] atomicWordCounts,
        byte[] atomicArena
    );

    public static native int identityReady(
        byte[] arena,
        int[] slotWords,
        int slotCount,
        int[] outWords
    );

    public static native int identityApply(
        long handle,
        byte[] arena,
        int[] slotWords,
        int eventCount,
        int arrivalActive,
        int arrivalExpected,
        long serverTimeMs,
        long[] outEvents,
        int[] outWordCounts,
        byte[] outArena
    );

    public static native int laneControl(
        long handle,
        int action,
        long newLeaseToken,
        long[] laneWords,
        int[] laneWordCounts,
        byte[] arena
    );

    public static native int effects(
        long handle,
        long queryToken,
        byte[] arena,
        long[] effects,
        int[] effectWordCounts,
        byte[] protectedArena,
        int protectedCount,
        int[] outCount
    );

    public static native int facts(
        long handle,
        long[] words,
        int[] outCount
    );

    public static native int commit(
        long handle,
        long leaseToken,
        long seq
    );

    public static native int abort(
        long handle,
        long leaseToken
    );

    public static native int releaseBatch(
        long handle,
        long leaseToken
    );

    public static native int tailKeep(
        long handle,
        byte[] arena,
        int[] slots,
        int[] outCount
    );

    public static native int tailNote(
        long handle,
        long nowMs,
        byte[] arena,
        int slotCount,
        long sealSeq,
        long requestedAtMs,
        int tailDisposition
    );

    /**
     * Slot n starts at byte n*65, and its text runs until the first zero byte, the 65th byte or
     * the arena's end, whichever comes first. For example, slot 2 starts at offset 130.
     */
    public static String readSlot(int slot, byte[] arena) {
        int offset = slot * 65;
        int length = 0;
        while (length < 65 && offset + length < arena.length && arena[offset + length] != 0) {
            length++;
        }
        return decodeText(offset, length, arena);
    }

    /**
     * All 65 bytes are zeroed first, so leftovers from a longer earlier value cannot run into the
     * new text. Writing at most 64 bytes then leaves the last byte zero as the terminator readSlot
     * stops at. A value over 64 UTF-8 bytes throws after the slot has already been blanked.
     */
    public static void clearSlot(int slot, String value, byte[] arena) {
        int offset = slot * 65;
        for (int index = 0; index < 65 && offset + index < arena.length; index++) {
            arena[offset + index] = 0;
        }
        writeSlot(offset, 64, 64, value, arena);
    }

    /**
     * Copies the encoded value to offset and returns its byte count. The range check uses the
     * whole capacity, not the value's length, so a 3-byte value at offset 60 in a 64-byte arena
     * with capacity 64 is rejected. Nothing is written when it throws.
     */
    public static int writeSlot(int offset, int capacity, int wordIndex, String value, byte[] arena) {
        byte[] utf8 = encodeText(wordIndex, value);
        if (offset < 0 || offset + capacity > arena.length || utf8.length > capacity) {
            throw new IllegalArgumentException("arena slot too small");
        }
        System.arraycopy(utf8, 0, arena, offset, utf8.length);
        return utf8.length;
    }

    public static String decodeText(int offset, int length, byte[] arena) {
        // A zero or negative length yields an empty string without reading the arena, so the
        // offset is only checked when there is text to decode.
        if (length <= 0) {
            return "";
        }
        return new String(arena, offset, length, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Validates before encoding because String.getBytes would silently replace an unpaired
     * surrogate with a replacement byte, and a NUL would end the text early inside a
     * zero-terminated slot. A bound of zero or less disables the length check. The bound counts
     * UTF-8 bytes, so 22 CJK characters (66 bytes) fail a bound of 64.
     */
    public static byte[] encodeText(int bound, String value) {
        String text = value == null ? "" : value;
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            if (ch == 0) {
                throw new IllegalArgumentException("NUL is not a legal ABI text");
            }
            if (Character.isHighSurrogate(ch)) {
                if (index + 1 >= text.length() || !Character.isLowSurrogate(text.charAt(index + 1))) {
                    throw new IllegalArgumentException("unpaired surrogate");
                }
                // Skips the low half of a valid pair so it is not checked again as a lone low
                // surrogate.
                index++;
            } else if (Character.isLowSurrogate(ch)) {
                throw new IllegalArgumentException("unpaired surrogate");
            }
        }
        byte[] utf8 = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (bound > 0 && utf8.length > bound) {
            throw new IllegalArgumentException("text over bound");
        }
        return utf8;
    }

}
