package unnamed;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewTreeObserver;

/**
 * The overlay's redraw trigger below API 26 (no damage listener there): before each frame, the
 * overlay redraws while its video is not found yet or when the video has a frame it has not
 * drawn. kind is the listener's kind as the overlay creates it.
 */
public final class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {
    public final VideoOverlayView overlay;
    public final int kind;

    public PreDrawHandler(VideoOverlayView overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public boolean onPreDraw() {
        final TextureView texture = overlay.videoTexture;
        final SurfaceTexture surface = texture == null ? null : texture.getSurfaceTexture();
        if (texture == null || surface != null && surface.getTimestamp() != overlay.lastFrameTimestamp) {
            overlay.invalidate();
        }
        return true;
    }
}
