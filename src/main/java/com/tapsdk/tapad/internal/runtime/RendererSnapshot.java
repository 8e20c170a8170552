package com.tapsdk.tapad.internal.runtime;

/** A surface and the renderer that showed it when a call was accepted; stale once either changes. */
public final class RendererSnapshot {
    public final int surfaceId;
    public final SurfaceRenderer renderer;

    public RendererSnapshot(int surfaceId, SurfaceRenderer renderer) {
        this.surfaceId = surfaceId;
        this.renderer = renderer;
    }
}
