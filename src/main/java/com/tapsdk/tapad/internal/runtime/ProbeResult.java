package com.tapsdk.tapad.internal.runtime;

/** What a stored asset turned out to be: usable or not, its size, duration and MIME type. */
public final class ProbeResult {
    public final boolean ok;
    public final int width;
    public final int height;
    public final long duration;
    public final String mime;

    public ProbeResult(boolean ok, int width, int height, long duration, String mime) {
        this.ok = ok;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.mime = mime;
    }
}
