/*
 * Package-private native calls for hashing and quotas, loaded from the same library as
 * ResourceCore. The new calls return a long handle that must be released once through the matching
 * release call; ResourceHash treats a zero handle as failure, and ResourceHash and QuotaHandle
 * wrap the release.
 */
package com.taptap.lite.download;

import unnamed.CoreUtils;

/**
 * JNI bridge for byte-stream hashing and transfer quotas.
 */
abstract class ResourceAlgorithms {

    static {
        CoreUtils.loadNativeLibrary("lite_game_resource_jni");
    }

    public static native long nativeHashNew(int algorithm);

    /**
     * offset and length select the slice of data to hash; ResourceHash.update bounds-checks them
     * before calling.
     */
    public static native int nativeHashUpdate(long handle, byte[] data, int offset, int length);

    public static native int nativeHashFinish(long handle, long[] size, String[] digest);

    public static native int nativeHashRelease(long handle);

    public static native long nativeQuotaNew(long limit);

    public static native int nativeQuotaAdd(long handle, int lockState, long newest, String key, int[] kinds, long[] sizes);

    public static native int nativeQuotaNext(long handle, long[] stats, String[] keys);

    public static native int nativeQuotaReport(long handle, String key, int outcome, long freed);

    public static native int nativeQuotaSummary(long handle, long[] totals);

    public static native int nativeQuotaRelease(long handle);
}
