/*
 * Shows a video on a TextureView, scaled to fit inside the view and centred. The view listens to
 * its own texture: when one becomes available it wraps it in a Surface and hands that to the ready
 * callback, and when the texture is destroyed it reports the loss and releases that Surface.
 * setVideoSize and every texture size change recompute the transform.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The texture-mode video view. It makes the Surface for its texture and hands it to the ready
 * callback; the video is scaled to fit inside the view, centred, keeping its aspect ratio.
 */
public final class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /** Told when the texture's Surface is made and when it is gone. */
    public interface SurfaceReadyCallback {
        void onSurfaceReady(Surface surface);

        void onSurfaceLost();
    }

    public Surface surface;
    public boolean surfaceReady;
    public SurfaceReadyCallback readyCallback;
    public int videoWidth;
    public int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setSurfaceReadyCallback(SurfaceReadyCallback callback) {
        readyCallback = callback;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyTransform();
    }

    public void applyTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Until both the video and the view sizes are known, the identity transform applies.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            setTransform(null);
            return;
        }
        // The matrix scales relative to the view, which by default stretches the video to fill it;
        // view 1080x1920 with video 1920x1080 gives scale 0.5625, x factor 1920*0.5625/1080 = 1
        // and y factor 1080*0.5625/1920 ≈ 0.316, a band about 607 px tall centred vertically.
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A Surface made for an earlier texture is released before the new one replaces it.
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(texture);
        applyTransform();
        if (readyCallback != null) {
            readyCallback.onSurfaceReady(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // surfaceReady becomes true again only when a frame arrives in onSurfaceTextureUpdated.
        surfaceReady = false;
        if (readyCallback != null) {
            readyCallback.onSurfaceLost();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        surfaceReady = true;
    }
}
