package com.tapsdk.tapad.internal.runtime;

/** The surface and renderer a video handle was created on; its events count only while both stand. */
public final class VideoOwner {
    public final int surfaceId;
    public final SurfaceRenderer renderer;

    public VideoOwner(int surfaceId, SurfaceRenderer renderer) {
        this.surfaceId = surfaceId;
        this.renderer = renderer;
    }
}
