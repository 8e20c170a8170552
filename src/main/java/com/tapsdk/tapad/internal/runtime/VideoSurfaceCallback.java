/*
 * Forwards a SurfaceView holder's create and destroy events to the container's surface listener,
 * tagged with the generation this callback was made for. Any event whose generation no longer
 * matches the container's current one is dropped, so a replaced view cannot report for its
 * successor.
 */
package com.tapsdk.tapad.internal.runtime;

import android.view.SurfaceHolder;

/** The surface-mode view's holder callback for one generation of the container's video view. */
public final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    public final VideoContainerLayout container;
    public final int generation;

    public VideoSurfaceCallback(VideoContainerLayout container, int generation) {
        this.container = container;
        this.generation = generation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SurfaceListener listener = container.surfaceListener;
        // The destroyed check is made only here: a new surface is not offered to a destroyed
        // container, but a surface lost afterwards is still reported.
        if (listener != null && generation == container.generation && !container.destroyed) {
            listener.onSurfaceReady(holder.getSurface(), generation);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceListener listener = container.surfaceListener;
        if (listener != null && generation == container.generation) {
            listener.onSurfaceLost(generation);
        }
    }
}
