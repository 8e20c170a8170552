package unnamed;

import android.view.Surface;

/**
 * Surface calls of API 30 and later; callers check the SDK level first.
 */
public final class SurfaceCompat {
    private SurfaceCompat() {
    }

    /**
     * Tells the system the game draws at 60 frames a second, so the display can match it.
     */
    public static void prepareSurface(Surface surface) {
        surface.setFrameRate(60f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
    }
}
