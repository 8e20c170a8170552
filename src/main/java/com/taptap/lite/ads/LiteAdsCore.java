package com.taptap.lite.ads;

import unnamed.CoreUtils;

/**
 * JNI bridge for ad owners, sessions, placements and load attempts.
 */
public abstract class LiteAdsCore {

    static {
        // Must run before any native method below is bound; the download bridges load the same
        // library.
        CoreUtils.loadNativeLibrary("lite_game_resource_jni");
    }

    /**
     * Array arguments are caller-allocated out-parameters filled by the native side, and each call
     * returns an int.
     */
    public static native int idCanonicalPolicy(int kind, int length, String value, int[] output, long[] record);

    /**
     * The long returned here is the owner handle that ownerClose, ownerDestroy, ownerState and
     * attemptBegin take.
     */
    public static native long ownerOpen();

    public static native int ownerClose(long owner);

    public static native int ownerDestroy(long owner, int[] output);

    public static native int ownerState(long owner, int[] output);

    public static native int sessionCurrent(int[] output, int[] records, String[] output2);

    public static native int sessionBind(
            String output,
            String token,
            String kind,
            String owner,
            String source,
            String type,
            int[] output2,
            int[] records,
            String[] values,
            String[] values2);

    public static native int sessionTokenFor(String kind, String owner, int[] output, String[] token);

    public static native int sessionIsCurrent(String kind, int[] output);

    public static native int sessionRevoke(String kind, int[] output);

    public static native int sessionRevokeFor(String kind, String token, int[] output);

    /**
     * scopeOpen takes the ad space a load runs in (AdInstance.scope), while scopeRevoke takes the
     * scope handle it gave.
     */
    public static native int scopeOpen(long owner, long[] records);

    public static native int scopeRevoke(long scope, long[] records);

    public static native int placement(
            int kind,
            long scope,
            long container,
            int source,
            long request,
            String type,
            String timeout,
            String kind2,
            String owner,
            int[] output,
            long[] records);

    public static native int sessionActivityCreated(String output, String token, String kind, String owner, int[] token2, String[] token3);

    /**
     * attemptBegin takes a placement handle; the attempt calls below identify an attempt by its
     * handle plus a generation.
     */
    public static native int attemptBegin(
            long placement,
            String output,
            long token,
            long kind,
            long owner,
            long source,
            long request,
            int type,
            int timeout,
            boolean scope,
            long[] records);

    /**
     * Every attempt call after attemptBegin passes both the attempt handle and its generation, so
     * both must be kept together.
     */
    public static native int attemptState(long attempt, long generation, int[] output);

    public static native int attemptRelease(long attempt, long generation, int[] output);

    public static native int attemptLoaded(long attempt, long generation);

    /**
     * Arming and checking a deadline both pass the attempt handle with two further longs, in the
     * same order.
     */
    public static native int attemptArmDeadline(long attempt, long output, long token, long timeout);

    public static native int attemptDeadlinePassed(long attempt, long output, long token, int[] timeout);

    public static native int attemptShow(long attempt, long generation, int[] output);

    public static native int attemptFail(long attempt, long generation, int[] output, int[] token);

    public static native int attemptReward(long attempt, long generation, int[] output);

    public static native int attemptClose(long attempt, long generation, int[] output);

    public static native int attemptTakeAnswer(long attempt, long generation, int[] output);

    /**
     * The registry is keyed by string on add and on owner invalidation, but by long on remove and
     * container invalidation.
     */
    public static native int registryAdd(String output, long token, long[] records);

    public static native int registryRemove(long owner, int[] output);

    public static native int registryInvalidateAll(long[] token, int[] timeout);

    public static native int registryInvalidateOwner(String output, long[] token, int[] timeout);

    public static native int registryInvalidateContainer(long owner, long[] output, int[] token);

    public static native int sessionPublish(String output, String owner, String source, String timeout, String kind, int request, String type, int[] token);

    public static native int deploymentPolicy(
            int kind,
            int length,
            int request,
            int attempt,
            String output,
            int token,
            String kind2,
            int owner,
            int source,
            int earnings,
            int timeout,
            int request2,
            int execution,
            String type,
            int timeout2,
            String event,
            int[] limit,
            long[] attempt2);

    public static native int runtimeBlockPolicy(
            int kind,
            int type,
            int timeout,
            int token,
            int kind2,
            int placement,
            int scope,
            String owner,
            int source,
            int request,
            int version,
            int priority,
            int surface,
            int attempt,
            String timeout2,
            int kind3,
            String type2,
            int[] placement2,
            long[] event);

    public static native int sessionMerge(int source, int[] integer, long[] owner, int request, int[] timeout, long[] kind, String version, int[] minimum, long[] token);

}
