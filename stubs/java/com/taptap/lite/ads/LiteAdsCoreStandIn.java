package com.taptap.lite.ads;

/**
 * Stand-in for the LiteAdsCore natives of lite_game_resource_jni, which its JNI shim forwards
 * here. The calls that are not carried out yet answer UNAVAILABLE (or a zero handle): the Java
 * side takes that as a failure, so whatever they gate stays refused.
 */
final class LiteAdsCoreStandIn {
    static final int UNAVAILABLE = -38;

    static int idCanonicalPolicy(int kind, int length, String value, int[] output, long[] record) {
        return UNAVAILABLE;
    }

    static long ownerOpen() {
        return 0L;
    }

    static int ownerClose(long owner) {
        return UNAVAILABLE;
    }

    static int ownerDestroy(long owner, int[] output) {
        return UNAVAILABLE;
    }

    static int ownerState(long owner, int[] output) {
        return UNAVAILABLE;
    }

    static int sessionCurrent(int[] output, int[] records, String[] output2) {
        return UNAVAILABLE;
    }

    static int sessionBind(String output, String token, String kind, String owner, String source, String type, int[] output2, int[] records, String[] values, String[] values2) {
        return UNAVAILABLE;
    }

    static int sessionTokenFor(String kind, String owner, int[] output, String[] token) {
        return UNAVAILABLE;
    }

    static int sessionIsCurrent(String kind, int[] output) {
        return UNAVAILABLE;
    }

    static int sessionRevoke(String kind, int[] output) {
        return UNAVAILABLE;
    }

    static int sessionRevokeFor(String kind, String token, int[] output) {
        return UNAVAILABLE;
    }

    static int scopeOpen(long owner, long[] records) {
        return UNAVAILABLE;
    }

    static int scopeRevoke(long scope, long[] records) {
        return UNAVAILABLE;
    }

    static int placement(int kind, long scope, long container, int source, long request, String type, String timeout, String kind2, String owner, int[] output, long[] records) {
        return UNAVAILABLE;
    }

    static int sessionActivityCreated(String output, String token, String kind, String owner, int[] token2, String[] token3) {
        return UNAVAILABLE;
    }

    static int attemptBegin(long placement, String output, long token, long kind, long owner, long source, long request, int type, int timeout, boolean scope, long[] records) {
        return UNAVAILABLE;
    }

    static int attemptState(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int attemptRelease(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int attemptLoaded(long attempt, long generation) {
        return UNAVAILABLE;
    }

    static int attemptArmDeadline(long attempt, long output, long token, long timeout) {
        return UNAVAILABLE;
    }

    static int attemptDeadlinePassed(long attempt, long output, long token, int[] timeout) {
        return UNAVAILABLE;
    }

    static int attemptShow(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int attemptFail(long attempt, long generation, int[] output, int[] token) {
        return UNAVAILABLE;
    }

    static int attemptReward(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int attemptClose(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int attemptTakeAnswer(long attempt, long generation, int[] output) {
        return UNAVAILABLE;
    }

    static int registryAdd(String output, long token, long[] records) {
        return UNAVAILABLE;
    }

    static int registryRemove(long owner, int[] output) {
        return UNAVAILABLE;
    }

    static int registryInvalidateAll(long[] token, int[] timeout) {
        return UNAVAILABLE;
    }

    static int registryInvalidateOwner(String output, long[] token, int[] timeout) {
        return UNAVAILABLE;
    }

    static int registryInvalidateContainer(long owner, long[] output, int[] token) {
        return UNAVAILABLE;
    }

    static int sessionPublish(String output, String owner, String source, String timeout, String kind, int request, String type, int[] token) {
        return UNAVAILABLE;
    }

    static int deploymentPolicy(int kind, int length, int request, int attempt, String output, int token, String kind2, int owner, int source, int earnings, int timeout, int request2, int execution, String type, int timeout2, String event, int[] limit, long[] attempt2) {
        return UNAVAILABLE;
    }

    static int runtimeBlockPolicy(int kind, int type, int timeout, int token, int kind2, int placement, int scope, String owner, int source, int request, int version, int priority, int surface, int attempt, String timeout2, int kind3, String type2, int[] placement2, long[] event) {
        return UNAVAILABLE;
    }

    static int sessionMerge(int source, int[] integer, long[] owner, int request, int[] timeout, long[] kind, String version, int[] minimum, long[] token) {
        return UNAVAILABLE;
    }

}
