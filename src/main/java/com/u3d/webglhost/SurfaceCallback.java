/*
 * Surface listener that hands the game view's surface and size to the host on each change. On
 * destroy it detaches the surface unless the host is already destroyed. A change also completes
 * two pending steps on the game thread: the orientation result awaited after a rotation, and
 * script bootstrap once the script is loaded and the game verified.
 */
package com.u3d.webglhost;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import unnamed.SurfaceCompat;

class SurfaceCallback implements SurfaceHolder.Callback {
    private final Host host;

    public SurfaceCallback(Host host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Surface surf = holder.getSurface();
            SurfaceCompat.prepareSurface(surf);
        }
        // Width and height come from gameSurfaceView rather than from the callback's width and
        // height arguments.
        this.host.attachSurface(holder.getSurface(), this.host.gameSurfaceView.getWidth(), this.host.gameSurfaceView.getHeight());
        if (Host.isInterrupted(this.host)) {
            Host.RunOnGameThread(new Runnable() {
                @Override
                public void run() {
                    notifyJavaResult();
                }
            });
            Host.setInterrupted(this.host, false);
        }
        // This check repeats on every surface change, so completeBootstrap is posted again on each
        // change while the state stays GAME_SCRIPT_LOADED and the game is verified.
        if (this.host.gameThread.scriptState.get() == ScriptState.GAME_SCRIPT_LOADED && Host.isGameVerified(this.host)) {
            Host.RunOnGameThread(new Runnable() {
                @Override
                public void run() {
                    completeBootstrap();
                }
            });
        }
    }

    private void notifyJavaResult() {
        Host.onJavaResult(this.host.getHostPtr(), Host.getScreenOrientation(this.host), true, 0, null);
    }

    private void completeBootstrap() {
        this.host.setScriptBootstrapComplete();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!Host.isDestroyed(this.host)) {
            this.host.attachSurface(null, 0, 0);
        }
    }
}
