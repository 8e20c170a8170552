package unnamed;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewTreeObserver;

/**
 * Watches the mirrored TextureView's window: when the video has a new frame since the last one
 * seen, the mirror redraws. kind is the listener's kind as the mirror creates it.
 */
public final class MirrorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final TextureMirrorView mirror;
    public final int kind;

    public MirrorPreDrawListener(TextureMirrorView mirror, int kind) {
        this.mirror = mirror;
        this.kind = kind;
    }

    @Override
    public boolean onPreDraw() {
        final TextureView texture = mirror.textureView;
        final SurfaceTexture surface = texture == null ? null : texture.getSurfaceTexture();
        final long frameTime = surface == null ? -1L : surface.getTimestamp();
        if (frameTime != mirror.frameTime) {
            mirror.frameTime = frameTime;
            mirror.invalidate();
        }
        // The drawing pass itself always goes ahead.
        return true;
    }
}
