package unnamed;

import android.view.View;

/**
 * The overlay's redraw trigger from API 26: the GlassContainer above it tells of every redrawn
 * view, and the overlay redraws when that is its video or the video's controls, or while the video
 * is not found yet. Its own redraws are ignored, so they schedule no more.
 */
public final class OverlayDamageListener implements DamageListener {
    public final VideoOverlayView overlay;

    public OverlayDamageListener(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onDamage(View damaged) {
        if (damaged == overlay) {
            return;
        }
        if (overlay.videoTexture == null || damaged == overlay.videoTexture || damaged == overlay.controlsView) {
            overlay.invalidate();
        }
    }
}
