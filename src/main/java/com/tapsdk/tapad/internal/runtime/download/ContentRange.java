package com.tapsdk.tapad.internal.runtime.download;

/**
 * A parsed "Content-Range: bytes start-end/total" header; total is -1 when the server gave "*".
 */
public final class ContentRange {
    public final long start;
    public final long end;
    public final long total;

    public ContentRange(long start, long end, long total) {
        this.start = start;
        this.end = end;
        this.total = total;
    }
}
