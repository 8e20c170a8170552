/*
 * Owns one native incremental hash. create accepts only algorithms 1 and 2, and returns null for
 * any other value or when the native handle is zero. update feeds byte slices, finish returns the
 * digest and stores the byte count in size, and close releases the handle once.
 */
package com.taptap.lite.download;

public final class ResourceHash implements AutoCloseable {
    public long handle;
    public long size;

    public static ResourceHash create(int algorithm) {
        if (algorithm != 1 && algorithm != 2) {
            return null;
        }
        long created = ResourceAlgorithms.nativeHashNew(algorithm);
        if (created == 0L) {
            return null;
        }
        ResourceHash hash = new ResourceHash();
        hash.handle = created;
        return hash;
    }

    public int update(int algorithm, int tick, byte[] lease) {
        long current = handle;
        if (current == 0L) {
            return -2;
        }
        // The first argument is the slice offset and tick is its length, capped at 0x100000;
        // comparing against length minus tick avoids int overflow. For example, with length 10,
        // offset 8 and tick 3 the check fails because 8 > 7.
        if (algorithm < 0 || tick < 0 || tick > 0x100000 || algorithm > lease.length - tick) {
            return -1;
        }
        return ResourceAlgorithms.nativeHashUpdate(current, lease, algorithm, tick);
    }

    public String finish() {
        long current = handle;
        if (current == 0L) {
            return null;
        }
        long[] outputSize = new long[2];
        String[] digest = new String[1];
        // On failure size keeps its old value; finish does not release the handle, so close is
        // still required.
        if (ResourceAlgorithms.nativeHashFinish(current, outputSize, digest) != 0) {
            return null;
        }
        size = outputSize[0];
        return digest[0];
    }

    @Override
    public void close() {
        long current = handle;
        if (current == 0L) {
            return;
        }
        handle = 0L;
        ResourceAlgorithms.nativeHashRelease(current);
    }
}
