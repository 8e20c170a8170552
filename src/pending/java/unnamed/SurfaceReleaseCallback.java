/*
 * When invoked, tears down one surface and its texture and tells the owning manager that it holds
 * one fewer surface.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceReleaseCallback implements Consumer3 {
    public final SurfaceTextureManager owner;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public SurfaceReleaseCallback(SurfaceTextureManager owner, SurfaceTexture surfaceTexture, Surface surface) {
        this.owner = owner;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public final void accept(Object arg0) {
        CaptureResult2 captureResult = (CaptureResult2) arg0;
        SurfaceTextureManager owner = this.owner;
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        // The frame listener is cleared before release, so the texture no longer calls back into a
        // listener once it is released.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        this.surface.release();
        // The count drops before onSurfaceReleased runs, so that callback sees the updated count.
        owner.surfaceCount--;
        owner.onSurfaceReleased();
    }
}
