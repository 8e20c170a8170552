/*
 * Forwards one texture view's surface events to the container's listener, but only while this
 * callback's generation still matches the container's, so events from a replaced video view are
 * dropped.
 */
package com.tapsdk.tapad.internal.runtime;

import android.view.Surface;

/** The texture-mode view's ready callback for one generation of the container's video view. */
public final class TextureReadyCallback implements VideoTextureView.SurfaceReadyCallback {
    public final VideoContainerLayout container;
    public final int generation;

    public TextureReadyCallback(VideoContainerLayout container, int generation) {
        this.container = container;
        this.generation = generation;
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        // The listener is read once, so the null check and the call see the same one.
        SurfaceListener listener = container.surfaceListener;
        if (listener != null && generation == container.generation && !container.destroyed) {
            listener.onSurfaceReady(surface, generation);
        }
    }

    @Override
    public void onSurfaceLost() {
        SurfaceListener listener = container.surfaceListener;
        // Unlike readiness, a loss still reaches the listener after the container is destroyed.
        if (listener != null && generation == container.generation) {
            listener.onSurfaceLost(generation);
        }
    }
}
