/*
 * Declares only static native entry points into the lite_game_resource_jni library; the abstract
 * class has no fields or instance methods. Calls return an int status, and further results are
 * written into int, long and String arrays that the caller supplies, so callers allocate those
 * arrays before each call and read them afterwards. Owners, scopes and attempts are referred to by
 * long handles that earlier calls return or write out, and attempt calls need the owner handle and
 * the attempt handle together.
 */
package com.taptap.lite.ads;

import unnamed.CoreUtils;

/**
 * JNI bridge for ad owners, sessions, placements and load attempts.
 */
public abstract class LiteAdsCore {

    static {
        // Runs once, on first use of the class, so the native methods below can bind;
        // ResourceAlgorithms and ResourceCore load the same library name.
        CoreUtils.loadNativeLibrary("lite_game_resource_jni");
    }

    public static native int idCanonicalPolicy(int kind, int version, String value, int[] output, long[] record);

    /**
     * The long returned here is the owner handle that ownerClose, ownerDestroy, ownerState and
     * attemptBegin take.
     */
    public static native long ownerOpen();

    /**
     * ownerClose takes only the handle, while ownerDestroy also writes a result into its output
     * array.
     */
    public static native int ownerClose(long owner);

    public static native int ownerDestroy(long owner, int[] output);

    public static native int ownerState(long owner, int[] output);

    public static native int sessionCurrent(int[] output, int[] records, String[] output2);

    /**
     * Java strings are immutable, so the six String parameters can only carry input; results come
     * back through the two int[] and two String[] arrays.
     */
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
    public static native int scopeOpen(long key, long[] records);

    public static native int scopeRevoke(long scope, long[] records);

    /**
     * hasWindow and hasDefault travel as ints, whereas attemptBegin takes its flag as a Java
     * boolean; the landscape, portrait and default values are longs, and results land in flags and
     * values.
     */
    public static native int placement(
            int hasWindow,
            long landscape,
            long portrait,
            int hasDefault,
            long defaultSpace,
            String unitId,
            String displayId,
            String runtimeOrientation,
            String orientation,
            int[] flags,
            long[] values);

    public static native int sessionActivityCreated(String output, String token, String kind, String owner, int[] token2, String[] token3);

    /**
     * attemptBegin takes an owner handle; the attempt calls below identify an attempt by its owner
     * plus its attempt handle.
     */
    public static native int attemptBegin(
            long owner,
            String token,
            long reserved1,
            long reserved2,
            long scopeKey,
            long scope,
            long reserved3,
            int reserved4,
            int reserved5,
            boolean reserved6,
            long[] records);

    /**
     * Every attempt call after attemptBegin passes both the owner handle and the attempt handle, so
     * both must be kept together.
     */
    public static native int attemptState(long owner, long attempt, int[] output);

    public static native int attemptRelease(long owner, long attempt, int[] output);

    public static native int attemptLoaded(long owner, long attempt);

    /**
     * Arming and checking a deadline both pass the owner and attempt handles and the current time,
     * in the same order.
     */
    public static native int attemptArmDeadline(long owner, long attempt, long now, long timeout);

    public static native int attemptDeadlinePassed(long owner, long attempt, long now, int[] output);

    public static native int attemptShow(long owner, long attempt, int[] output);

    public static native int attemptFail(long owner, long attempt, int[] status, int[] previous);

    public static native int attemptReward(long owner, long attempt, int[] output);

    public static native int attemptClose(long owner, long attempt, int[] output);

    public static native int attemptTakeAnswer(long owner, long attempt, int[] output);

    /**
     * registryAdd files an owner handle under a String key, whereas registryRemove finds the entry
     * by owner handle alone.
     */
    public static native int registryAdd(String key, long owner, long[] records);

    public static native int registryRemove(long owner, int[] output);

    /**
     * The three invalidate calls differ in reach: every entry, the entries under one key, or those
     * under one container handle; each writes into the caller's ids and count arrays.
     */
    public static native int registryInvalidateAll(long[] ids, int[] count);

    public static native int registryInvalidateOwner(String key, long[] ids, int[] count);

    public static native int registryInvalidateContainer(long container, long[] ids, int[] count);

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

    /**
     * The input arrives flattened into ints and strings, with presence and kind codes per field
     * plus counts, rather than as an object, and the outcome is written into kinds and numbers.
     */
    public static native int runtimeBlockPolicy(
            int root,
            int level,
            int adsObjects,
            int properties,
            int enabledPresent,
            int enabledKind,
            int minaIdKind,
            String minaId,
            int unitIdsPresent,
            int unitIdsIsObject,
            int unitIdsCount,
            int landscapePresent,
            int portraitPresent,
            int landscapeKind,
            String landscape,
            int portraitKind,
            String portrait,
            int[] kinds,
            long[] numbers);

    /**
     * Each side arrives as a status plus an int array and a long array, the same shape that
     * runtimeBlockPolicy and deploymentPolicy produce, so their results can be passed in directly.
     */
    public static native int sessionMerge(int status, int[] kinds, long[] numbers, int deploymentStatus, int[] deploymentKinds, long[] deploymentNumbers, String sessionId, int[] placed, long[] ids);

}
