/*
 * Runs one of four cleanup actions, chosen by kind, when a value arrives. It either releases a
 * Surface and its SurfaceTexture, detaches a capture surface from one of two capture managers, or
 * records a task failure. Kind 0 ignores the consumed object, and the default case takes it as the
 * Throwable.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanupConsumer implements Consumer3 {
    public final Object first;
    public final Object second;
    public final int kind;

    public CleanupConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Surface surface = (Surface) this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                surface.release();
                surfaceTexture.release();
                return;
            case 1:
                CaptureManagerA captureManagerA = (CaptureManagerA) this.first;
                CaptureSurface captureSurface = (CaptureSurface) this.second;
                CaptureResultInfo captureResultInfo = (CaptureResultInfo) obj;
                captureSurface.close();
                // Only a capture surface still mapped in surfaces yields a Surface to release; a
                // second call finds nothing and returns.
                Surface removed = (Surface) captureManagerA.surfaces.remove(captureSurface);
                if (removed != null) {
                    SurfaceRenderer worker = captureManagerA.worker;
                    // Release requires the renderer to be initialized and the call to be made on
                    // its render thread.
                    ThreadChecks.checkFlag((AtomicBoolean) worker.initialized, true);
                    ThreadChecks.checkThread((Thread) worker.renderThread);
                    worker.release(removed, true);
                    return;
                }
                return;
            case 2:
                CaptureManagerB captureManagerB = (CaptureManagerB) this.first;
                CaptureSurface captureSurface2 = (CaptureSurface) this.second;
                CaptureResultInfo captureResultInfo2 = (CaptureResultInfo) obj;
                captureSurface2.close();
                Surface removed2 = (Surface) captureManagerB.surfaces.remove(captureSurface2);
                if (removed2 != null) {
                    SurfaceRenderer worker2 = captureManagerB.worker;
                    ThreadChecks.checkFlag((AtomicBoolean) worker2.initialized, true);
                    ThreadChecks.checkThread((Thread) worker2.renderThread);
                    worker2.release(removed2, true);
                    return;
                }
                return;
            default:
                Task2 task2 = (Task2) this.first;
                ManualFuture manualFuture = (ManualFuture) this.second;
                Throwable th = (Throwable) obj;
                // Only the first failure is recorded; later ones leave the state and the future
                // alone.
                if (task2.failure == null) {
                    if (th instanceof TransientError) {
                        // A TransientError gives state 5, and any other throwable gives state 6.
                        task2.setState(5);
                    } else {
                        task2.setState(6);
                    }
                    task2.failure = th;
                    task2.notifyStateChanged();
                    // The future is completed only after the failure is stored and the state
                    // change is announced.
                    manualFuture.set(null);
                    return;
                }
                return;
        }
    }
}
