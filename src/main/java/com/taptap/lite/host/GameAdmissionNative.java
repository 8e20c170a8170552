/*
 * Loads the game resource JNI library once, verifies ABI version 1, and declares the native calls
 * for owners, operations and windows. ownerOpen returns a long handle. ownerReset, ownerClose,
 * opBegin, opSettle, opRelease and opCancel each take a long owner argument, while opCheck and
 * opSettleCurrent take an int one. ensureLoaded must succeed before any native here runs.
 */
package com.taptap.lite.host;

import unnamed.CoreUtils;

abstract class GameAdmissionNative {
    public static volatile boolean nativeReady;

    // Loads the native library once and checks its ABI version.
    public static void ensureLoaded() {
        // Double-checked on a volatile flag. A load failure or ABI mismatch throws and leaves the
        // flag false, so the next call retries the load.
        if (nativeReady) return;
        synchronized (GameAdmissionNative.class) {
            if (nativeReady) return;
            try {
                CoreUtils.loadNativeLibrary("lite_game_resource_jni");
            } catch (UnsatisfiedLinkError error) {
                throw error;
            }
            if (abiVersion() != 1)
                throw new UnsatisfiedLinkError("Lite game resource ABI mismatch");
            nativeReady = true;
        }
    }

    public static native long ownerOpen();

    public static native int ownerReset(long owner);

    public static native int ownerClose(long owner);

    public static native int opBegin(long owner, int generation, long[] nextBoundary);

    public static native int opSettle(long owner, long completionNs, int[] operation);

    public static native int mapDeadlines(long boundary, long nowNs, long deadline, long saveNs, boolean quote, long exportId, boolean resourceId, long listener, long[] mapProfile);

    public static native int opCheck(long localId, long delay, int owner, boolean shouldCancel);

    public static native int windowAcquire(long baseUrl, int operation, String id, boolean mapName, long downloadBytes, long versionCheckNs, long sourceChecking, long listener, long priority, long off, long[] boundary);

    public static native int opRelease(long localId, long owner);

    public static native int opCancel(long owner, long nowNs, int[] localId);

    public static native int windowClaimDispatch(long baseUrl, String operation, int[] off);

    public static native int abiVersion();

    public static native int opSettleCurrent(long intermediateBytes, long targetBytes, int owner, boolean nowNs, int[] ns);

    public static native int opGet(long nowNs, long deadline, int[] saveNs);

    public static native int attemptAcquire(long afterConfirm, String windowHandle, String id, String nowNs, long operation, long sourceChecking, String[] fileId);
}
