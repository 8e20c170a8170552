package com.taptap.lite.telemetry;

import java.nio.charset.StandardCharsets;

public abstract class AnalyticsOutboxNative {

    public static native long open(long arena, long maxFrames, long maxDelivered, long maxPending, int mode, long now, int[] errors);

    public static native int release(long outbox);

    public static native int reserve(long offset, long boundNow, int selector, int limit, byte[] request, int requestLength, int[] payload);

    public static native int commit(long outbox, long session);

    public static native int abort(long outbox, long session);

    public static native int append(long outbox, long[] headers, int[] payloads, byte[] bytes, long[] keys);

    public static native int accept(long outbox, byte[] request, int requestLength, long[] keys);

    public static native int defer(long outbox, byte[] request, int requestLength, long earliest, long start, long lease, boolean resume, long[] keys);

    public static native int restore(long outbox, long[] headers, int[] payloads, int frames, byte[] bytes, long deadline, long[] counters);

    public static native int reject(long outbox, byte[] request, int requestLength, long[] counters);

    public static native int urgentDeadline(long outbox, long now, long[] result);

    public static native int fit(long outbox, long index, long bytes, long[] result);

    public static native int expire(long outbox, long now, long[] counters);

    public static native int reset(long outbox, long elapsed, long wall, long anchor, long epoch, int executor, long boundEpoch);

    public static native int setLimits(long outbox, long bytes, long disk, long frame, long delivered, int flags, long[] coordinates);

    public static native int purgeAll(long outbox, long[] result);

    public static native int ownerId(long outbox, byte[] text, int[] result);

    public static native int ident(long outbox, byte[] keyHex, byte[] algorithm, byte[] installation, byte[] key, byte[] subject, int[] result);

    public static native int releaseBatch(long outbox, byte[] keys, int bytes);

    public static native int recost(long outbox, long id, long[] bytes, int count, long[] result);

    public static native int records(long outbox, long selector, long[] bytes, int[] fixed, int flags, byte[] ranges, int rangeBytes, long[] result);

    public static native int facts(long outbox, long[] result);

    public static byte[] encodeText(int limit, String value) {
        String text = value == null ? "" : value;
        final int length = text.length();
        int i = 0;
        while (i < length) {
            final char c = text.charAt(i++);
            if (c == '\u0000') {
                throw new IllegalArgumentException("NUL is not a legal ABI text");
            } else if (Character.isHighSurrogate(c)) {
                if (i >= length || !Character.isLowSurrogate(text.charAt(i++))) {
                    throw new IllegalArgumentException("unpaired surrogate");
                }
            } else if (Character.isLowSurrogate(c)) {
                throw new IllegalArgumentException("unpaired surrogate");
            }
        }
        final byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        if (limit > 0 && encoded.length > limit) {
            throw new IllegalArgumentException("text over bound");
        }
        return encoded;
    }
}
