package com.taptap.lite.telemetry;

/**
 * Stand-in for the TelemetryNative natives of lite_telemetry_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class TelemetryNativeStandIn {
    static final int UNAVAILABLE = -38;

    static int abiVersion() {
        return 1;
    }

    static long open(int outboxMode, int experimentVariant, boolean metricIndicators, boolean privacyDiagnostic, long maxFrames, long maxDelivered, String launchId, String installDate, String elapsedRealtimeMs, String userAgent, String devicePlatform, String deviceBrand, String deviceModel, String deviceType, String deviceUuid) {
        return 0L;
    }

    static int release(long runtime) {
        return UNAVAILABLE;
    }

    static int closeSegment(long runtime) {
        return UNAVAILABLE;
    }

    static int clearInFlight(long runtime) {
        return UNAVAILABLE;
    }

    static int rollbackPending(long runtime) {
        return UNAVAILABLE;
    }

    static int setState(long runtime, int lifecycle, long now) {
        return UNAVAILABLE;
    }

    static int suspend(long runtime, long now) {
        return UNAVAILABLE;
    }

    static int resume(long runtime, long now) {
        return UNAVAILABLE;
    }

    static int promotePending(long runtime, long[] result, String[] schema) {
        return UNAVAILABLE;
    }

    static int analyticsClassify(int classification, boolean privacyDiagnostic, long delivered, long[] result) {
        return UNAVAILABLE;
    }

    static int snapshot(long runtime, int selector, long start, long frameLimit, int byteLimit, int flags, long[] result, String[] text) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyDefaults(long[] policy) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyNormalize(boolean current, boolean forcePublish, String[] observers, int[] active, long[] rules, long[] normalized) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyApply(long[] desired, long[] loadConfig, long[] result) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyPatch(boolean forcePublish, boolean resetActive, String[] observers, int[] active, long[] timing, long[] maximums) {
        return UNAVAILABLE;
    }

    static int info(long runtime, long maximum, long[] result, String[] text) {
        return UNAVAILABLE;
    }

}
