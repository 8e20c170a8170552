package com.taptap.lite.telemetry;

/**
 * Stand-in for the AnalyticsOutboxNative natives of lite_telemetry_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class AnalyticsOutboxNativeStandIn {
    static final int UNAVAILABLE = -38;

    static long open(long arena, long maxFrames, long maxDelivered, long maxPending, int mode, long now, int[] errors) {
        return 0L;
    }

    static int release(long outbox) {
        return UNAVAILABLE;
    }

    static int reserve(long offset, long boundNow, int selector, int limit, byte[] request, int requestLength, int[] payload) {
        return UNAVAILABLE;
    }

    static int commit(long outbox, long session) {
        return UNAVAILABLE;
    }

    static int abort(long outbox, long session) {
        return UNAVAILABLE;
    }

    static int append(long outbox, long[] headers, int[] payloads, byte[] bytes, long[] keys) {
        return UNAVAILABLE;
    }

    static int accept(long outbox, byte[] request, int requestLength, long[] keys) {
        return UNAVAILABLE;
    }

    static int defer(long outbox, byte[] request, int requestLength, long earliest, long start, long lease, boolean resume, long[] keys) {
        return UNAVAILABLE;
    }

    static int restore(long outbox, long[] headers, int[] payloads, int frames, byte[] bytes, long deadline, long[] counters) {
        return UNAVAILABLE;
    }

    static int reject(long outbox, byte[] request, int requestLength, long[] counters) {
        return UNAVAILABLE;
    }

    static int urgentDeadline(long outbox, long now, long[] result) {
        return UNAVAILABLE;
    }

    static int fit(long outbox, long index, long bytes, long[] result) {
        return UNAVAILABLE;
    }

    static int expire(long outbox, long now, long[] counters) {
        return UNAVAILABLE;
    }

    static int reset(long outbox, long elapsed, long wall, long anchor, long epoch, int executor, long boundEpoch) {
        return UNAVAILABLE;
    }

    static int setLimits(long outbox, long bytes, long disk, long frame, long delivered, int flags, long[] coordinates) {
        return UNAVAILABLE;
    }

    static int purgeAll(long outbox, long[] result) {
        return UNAVAILABLE;
    }

    static int ownerId(long outbox, byte[] text, int[] result) {
        return UNAVAILABLE;
    }

    static int ident(long outbox, byte[] keyHex, byte[] algorithm, byte[] installation, byte[] key, byte[] subject, int[] result) {
        return UNAVAILABLE;
    }

    static int releaseBatch(long outbox, byte[] keys, int bytes) {
        return UNAVAILABLE;
    }

    static int recost(long outbox, long id, long[] bytes, int count, long[] result) {
        return UNAVAILABLE;
    }

    static int records(long outbox, long selector, long[] bytes, int[] fixed, int flags, byte[] ranges, int rangeBytes, long[] result) {
        return UNAVAILABLE;
    }

    static int facts(long outbox, long[] result) {
        return UNAVAILABLE;
    }

}
