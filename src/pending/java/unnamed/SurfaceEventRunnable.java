/*
 * Runnable that sends a new CaptureResult2 carrying the surface to consumer on each run, with code
 * 3 when kind is 0 and code 4 for any other kind.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceEventRunnable implements Runnable {
    public final Consumer3 consumer;
    public final Surface surface;
    public final int kind;

    public SurfaceEventRunnable(Consumer3 consumer, Surface surface, int action) {
        // The constructor's action argument is stored as kind.
        this.kind = action;
        this.consumer = consumer;
        this.surface = surface;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CaptureResult2 cr = new CaptureResult2(3, surface);
                consumer.accept(cr);
                break;
            }
            default: {
                CaptureResult2 cr = new CaptureResult2(4, surface);
                consumer.accept(cr);
                break;
            }
        }

    }
}
