/*
 * Declares two native calls that HeartbeatSegmentStore feeds with per-entry arrays. evaluate fills
 * outputs and actions that the store turns into deletions, and order fills an index order.
 */
package com.taptap.lite.heartbeat;

abstract class HeartbeatStorePolicy {
    public static native int evaluate(
        long[] config,
        long[] entries,
        int[] flags,
        byte[] blobs,
        int count,
        long[] outputs,
        long[] actions,
        int actionLimit,
        int[] actionCount
    );

    public static native int order(
        long[] entries,
        int[] flags,
        byte[] blobs,
        int count,
        int[] order,
        int[] outCount
    );
}
