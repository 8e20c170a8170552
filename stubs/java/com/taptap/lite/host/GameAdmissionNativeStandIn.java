package com.taptap.lite.host;

/**
 * Stand-in for the GameAdmissionNative natives of lite_game_resource_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class GameAdmissionNativeStandIn {
    static final int UNAVAILABLE = -38;

    static int abiVersion() {
        return 1;
    }

    static long ownerOpen() {
        return 0L;
    }

    static int ownerReset(long owner) {
        return UNAVAILABLE;
    }

    static int ownerClose(long owner) {
        return UNAVAILABLE;
    }

    static int opBegin(long owner, int generation, long[] nextBoundary) {
        return UNAVAILABLE;
    }

    static int opSettle(long owner, long completionNs, int[] operation) {
        return UNAVAILABLE;
    }

    static int mapDeadlines(long boundary, long nowNs, long deadline, long saveNs, boolean quote, long exportId, boolean resourceId, long listener, long[] mapProfile) {
        return UNAVAILABLE;
    }

    static int opCheck(long localId, long delay, int owner, boolean shouldCancel) {
        return UNAVAILABLE;
    }

    static int windowAcquire(long baseUrl, int operation, String id, boolean mapName, long downloadBytes, long versionCheckNs, long sourceChecking, long listener, long priority, long off, long[] boundary) {
        return UNAVAILABLE;
    }

    static int opRelease(long localId, long owner) {
        return UNAVAILABLE;
    }

    static int opCancel(long owner, long nowNs, int[] localId) {
        return UNAVAILABLE;
    }

    static int windowClaimDispatch(long baseUrl, String operation, int[] off) {
        return UNAVAILABLE;
    }

    static int opSettleCurrent(long intermediateBytes, long targetBytes, int owner, boolean nowNs, int[] ns) {
        return UNAVAILABLE;
    }

    static int opGet(long nowNs, long deadline, int[] saveNs) {
        return UNAVAILABLE;
    }

    static int attemptAcquire(long afterConfirm, String windowHandle, String id, String nowNs, long operation, long sourceChecking, String[] fileId) {
        return UNAVAILABLE;
    }

}
