/*
 * Moves SurfaceTexture frame callbacks onto a Handler thread. Each frame notification posts this
 * object, and run then latches the newest image into the texture with updateTexImage.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;

public final class SurfaceTextureUpdater implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    public static final int[] CONFIG_ATTRIBS = {
            12352, 4,     // EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT
            12324, 8,     // EGL_RED_SIZE = 8
            12323, 8,     // EGL_GREEN_SIZE = 8
            12322, 8,     // EGL_BLUE_SIZE = 8
            12321, 8,     // EGL_ALPHA_SIZE = 8
            12325, 0,     // EGL_DEPTH_SIZE = 0
            12327, 12344, // EGL_CONFIG_CAVEAT = EGL_NONE
            12339, 4,     // EGL_SURFACE_TYPE = EGL_WINDOW_BIT
            12344         // EGL_NONE
    };

    public final Handler handler;
    public final int[] scratch;
    public SurfaceTexture texture;
    public EGLContext context;
    public EGLSurface surface;
    public EGLDisplay display;

    public SurfaceTextureUpdater(Handler h) {
        this.handler = h;
        this.scratch = new int[1];
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Posting moves the update onto the handler's thread, since updateTexImage must run on the
        // thread that owns the texture's GL context.
        this.handler.post(this);
    }

    @Override
    public final void run() {
        SurfaceTexture surfaceTexture = this.texture;
        // A null texture makes a posted run do nothing. A RuntimeException from updateTexImage is
        // swallowed, so a failed update only skips that frame.
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
            }
        }
    }
}
