package com.u3d.webglhost.storage;

/**
 * What getStorageInfo reports: the stored keys and the space used and allowed, in KB.
 */
public class StorageInfo {
    public final String[] keys;
    public final long limitSize;
    public final long currentSize;

    public StorageInfo(String[] keys, long limitSize, long currentSize) {
        this.keys = keys;
        this.limitSize = limitSize;
        this.currentSize = currentSize;
    }
}
