package com.taptap.lite.telemetry;

import java.nio.charset.StandardCharsets;

public abstract class AnalyticsOutboxNative {

    public static native long open(long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit, long now, int[] errors);

    public static native int release(long handle);

    public static native int reserve(long handle, long now, int wanted, int owner, byte[] keys, int capacity, int[] counts);

    public static native int commit(long handle, long batch);

    public static native int abort(long handle, long batch);

    public static native int append(long handle, long[] longs, int[] ints, byte[] bytes, long[] decision);

    public static native int accept(long handle, byte[] keys, int count, long[] decision);

    public static native int defer(long handle, byte[] keys, int count, long now, long backoffMs, long retryAfterMs, boolean resume, long[] decision);

    public static native int restore(long handle, long[] longs, int[] ints, int count, byte[] bytes, long now, long[] counters);

    public static native int reject(long handle, byte[] keys, int count, long[] decision);

    public static native int urgentDeadline(long handle, long delayMs, long[] result);

    public static native int fit(long handle, long batch, long bytes, long[] accounting);

    public static native int expire(long handle, long now, long[] decision);

    public static native int reset(long handle, long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit, long now);

    public static native int setLimits(long handle, long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit, long[] decision);

    public static native int purgeAll(long handle, long[] result);

    public static native int ownerId(long handle, byte[] text, int[] result);

    public static native int ident(long handle, byte[] xua, byte[] launchSession, byte[] uid, byte[] vid, byte[] consentVersion, int[] result);

    public static native int releaseBatch(long handle, byte[] keys, int count);

    public static native int recost(long handle, long batch, long[] bytes, int count, long[] result);

    public static native int records(long handle, long batch, long[] longs, int[] ints, int capacity, byte[] data, int dataLength, long[] result);

    public static native int facts(long handle, long[] facts);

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
