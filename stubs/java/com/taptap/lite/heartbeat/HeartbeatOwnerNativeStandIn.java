package com.taptap.lite.heartbeat;

/**
 * Stand-in for the HeartbeatOwnerNative natives of lite_telemetry_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class HeartbeatOwnerNativeStandIn {
    static final int UNAVAILABLE = -38;

    static long open(int[] config, long nowMs, int[] status) {
        return 0L;
    }

    static int release(long handle) {
        return UNAVAILABLE;
    }

    static int claim(long handle, long nowMs, byte[] arena, long[] slots, int[] laneHints, int laneCount, long leaseMs, int[] ownerLane, int[] laneSlots, long[] leaseTokens, int[] plansWords, byte[] planArena) {
        return UNAVAILABLE;
    }

    static int inFlight(long handle, byte[] arena, long[] slots, int[] capacities, int slotCount, int[] plansWords) {
        return UNAVAILABLE;
    }

    static int sendPlan(long handle, long leaseToken, long[] slots, int[] wordCounts, byte[] arena) {
        return UNAVAILABLE;
    }

    static int ackApply(long handle, long leaseToken, int arrivalActive, int groupCount, byte[] groupKinds, long[] groupAckTokens, int[] groupSlots, byte[] protectedArena, int protectedCount, long serverTimeMs, long[] outSlots, int[] outWordCounts, byte[] outArena) {
        return UNAVAILABLE;
    }

    static int sendFailed(long handle, long leaseToken, int retryable, long serverTimeMs, long retryAfterMs, long[] atomicSlots, int[] atomicWordCounts, byte[] atomicArena) {
        return UNAVAILABLE;
    }

    static int identityReady(byte[] arena, int[] slotWords, int slotCount, int[] outWords) {
        return UNAVAILABLE;
    }

    static int identityApply(long handle, byte[] arena, int[] slotWords, int eventCount, int arrivalActive, int arrivalExpected, long serverTimeMs, long[] outEvents, int[] outWordCounts, byte[] outArena) {
        return UNAVAILABLE;
    }

    static int laneControl(long handle, int action, long newLeaseToken, long[] laneWords, int[] laneWordCounts, byte[] arena) {
        return UNAVAILABLE;
    }

    static int effects(long handle, long queryToken, byte[] arena, long[] effects, int[] effectWordCounts, byte[] protectedArena, int protectedCount, int[] outCount) {
        return UNAVAILABLE;
    }

    static int facts(long handle, long[] words, int[] outCount) {
        return UNAVAILABLE;
    }

    static int commit(long handle, long leaseToken, long seq) {
        return UNAVAILABLE;
    }

    static int abort(long handle, long leaseToken) {
        return UNAVAILABLE;
    }

    static int releaseBatch(long handle, long leaseToken) {
        return UNAVAILABLE;
    }

    static int tailKeep(long handle, byte[] arena, int[] slots, int[] outCount) {
        return UNAVAILABLE;
    }

    static int tailNote(long handle, long nowMs, byte[] arena, int slotCount, long sealSeq, long requestedAtMs, int tailDisposition) {
        return UNAVAILABLE;
    }

}
