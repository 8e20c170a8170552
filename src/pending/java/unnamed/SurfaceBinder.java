/*
 * Forwards a surface and a callback to the wrapped Task2, the surface through setSurface and the
 * callback by setting its listener field.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceBinder implements SurfaceCallback, CallbackSource {
    public final Task2 renderer;

    public SurfaceBinder(Task2 renderer) {
        this.renderer = renderer;
    }

    @Override
    public void setSurface(Surface surface) {
        this.renderer.setSurface(surface);
    }

    @Override
    public void setListener(Callback2 callback) {
        this.renderer.listener = callback;
    }
}
