package com.taptap.lite.download;

/**
 * Stand-in for the ResourceCore natives of lite_game_resource_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class ResourceCoreStandIn {
    static final int UNAVAILABLE = -38;

    static long nativeCreate(int[] timing, int[] retryDelay1, int[] retryDelay2) {
        return 0L;
    }

    static void nativeFree(long request) {
        return;
    }

    static long nativeWaiterJob(long request, long generation) {
        return 0L;
    }

    static int nativeSubmit(long request, long lease, long[] values, String[] strings, int[] output) {
        return UNAVAILABLE;
    }

    static int nativeStep(long request, long lease, long generation, long[] values, String[] strings) {
        return UNAVAILABLE;
    }

    static int nativeNextEvent(long request, long[] values, String[] strings) {
        return UNAVAILABLE;
    }

    static int nativeProgress(long request, long lease, long generation, long downloaded, long total) {
        return UNAVAILABLE;
    }

    static int nativeObserve(long request, long lease, long generation, long[] values, String[] strings) {
        return UNAVAILABLE;
    }

    static int nativeTick(long request, long generation) {
        return UNAVAILABLE;
    }

    static int nativePick(long request, long generation, long[] lease) {
        return UNAVAILABLE;
    }

    static int nativeSetPriority(long request, long lease, int priority) {
        return UNAVAILABLE;
    }

    static int nativeCancel(long request, long lease, long generation) {
        return UNAVAILABLE;
    }

    static int nativeRunningCount(long request) {
        return UNAVAILABLE;
    }

    static int nativeClose(long request, long lease) {
        return UNAVAILABLE;
    }

    static int nativeJobLimit(long request, long lease, long[] values) {
        return UNAVAILABLE;
    }

    static int nativeReleaseLease(long request, long lease) {
        return UNAVAILABLE;
    }

}
