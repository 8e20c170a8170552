/*
 * Owns one native quota handle; close zeroes the field before nativeQuotaRelease, so repeated
 * closes do nothing.
 */
package com.taptap.lite.download;

public final class QuotaHandle implements AutoCloseable {
    public long handle;

    @Override
    public void close() {
        long current = handle;
        if (current == 0L) {
            return;
        }
        handle = 0L;
        ResourceAlgorithms.nativeQuotaRelease(current);
    }
}
