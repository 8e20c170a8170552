/*
 * Java side of the lite_telemetry_jni library. ensureLoaded loads the library once and verifies
 * its ABI version before anything else is used. Most natives take a long runtime argument, the
 * type open returns, and return an int while filling arrays supplied by the caller.
 */
package com.taptap.lite.telemetry;

import unnamed.CoreUtils;

public abstract class TelemetryNative {
    /**
     * Must equal abiVersion() reported by the loaded library, or ensureLoaded rejects it.
     */
    private static final int ABI_VERSION = 1;
    /**
     * Being volatile lets the unlocked fast path see a true that another thread wrote inside the
     * lock.
     */
    public static volatile boolean loaded;

    public static void ensureLoaded() {
        if (loaded) return;
        synchronized (TelemetryNative.class) {
            // Rechecked under the lock so that two threads racing past the fast path load the
            // library only once.
            if (!loaded) {
                CoreUtils.loadNativeLibrary("lite_telemetry_jni");
                // loaded is set only after this check. On a mismatch it stays false, the
                // UnsatisfiedLinkError propagates, and a later call retries both the load and the
                // check.
                if (abiVersion() != ABI_VERSION) {
                    throw new UnsatisfiedLinkError("Lite telemetry ABI mismatch");
                }
                loaded = true;
            }
        }
    }

    /**
     * ensureLoaded calls this itself, right after loading the library and before marking it
     * loaded.
     */
    public static native int abiVersion();

    public static native long open(int kind, int state, boolean uidIsSet, boolean vidIsSet, long monotonicStart, long wallStart, String streamId, String launchSessionId, String uid, String vid, String consentVersion, String personalized, String sessionId, String launchId, String gameId);

    public static native int release(long runtime);

    public static native int closeSegment(long runtime);

    public static native int clearInFlight(long runtime);

    public static native int rollbackPending(long runtime);

    public static native int setState(long runtime, int state, long now);

    public static native int suspend(long runtime, long now);

    public static native int resume(long runtime, long now);

    public static native int promotePending(long runtime, long[] result, String[] text);

    public static native int analyticsClassify(int status, boolean accepted, long retryDelay, long[] out);

    public static native int snapshot(long runtime, int trigger, long monoNow, long wallNow, int newState, int endReason, long[] longs, String[] strings);

    public static native int analyticsPolicyDefaults(long[] policy);

    public static native int analyticsPolicyNormalize(boolean current, boolean forcePublish, String[] observers, int[] active, long[] rules, long[] normalized);

    public static native int analyticsPolicyApply(long[] desired, long[] loadConfig, long[] result);

    public static native int analyticsPolicyPatch(boolean forcePublish, boolean resetActive, String[] observers, int[] active, long[] timing, long[] maximums);

    public static native int info(long runtime, long now, long[] result, String[] text);
}
