/*
 * Posts one of three unrelated two-argument calls as a Runnable: kind 0 calls Box.drawBase with a
 * Canvas, kind 1 passes a String to Images.reportFailure for an info callback, and any other kind
 * hands a SurfaceTexture to VideoBox.handleSurfaceAvailable.
 */
package com.melritec.nsh;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;

public final class RunnableRouter implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Object first;
    public final Object second;

    public RunnableRouter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Box.drawBase((Box) this.first, (Canvas) this.second);
                return;
            case 1:
                Images.reportFailure((Images.InfoCallback) this.first, (String) this.second);
                return;
            default:
                VideoBox.handleSurfaceAvailable((VideoBox) this.first, (SurfaceTexture) this.second);
                return;
        }
    }
}
