/*
 * Adapts camera2 capture callbacks to a delegate and passes owner with each per-request event.
 * Results are wrapped in FpsMonitor objects and failures in hr objects. Sequence completion and
 * abort reach the delegate only when forwardSequenceEvents is set, and the session and request
 * arguments are never forwarded.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

public final class CaptureCallbackForwarder extends CameraCaptureSession.CaptureCallback {
    public final i33 delegate;
    public final j33 owner;
    public final boolean forwardSequenceEvents;

    public CaptureCallbackForwarder(j04 processor, j33 owner, i33 delegate, boolean forwardSequenceEvents) {
        this.delegate = delegate;
        this.owner = owner;
        this.forwardSequenceEvents = forwardSequenceEvents;
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        // With the flag off, sequence-end events are dropped without notice.
        if (this.forwardSequenceEvents) {
            this.delegate.onCaptureSequenceCompleted(sequenceId, frameNumber);
        }

    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        if (this.forwardSequenceEvents) {
            this.delegate.onCaptureSequenceAborted(sequenceId);
        }

    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        // The order of the arguments changes here: the frame number comes before the timestamp.
        this.delegate.onCaptureStarted(this.owner, frameNumber, timestamp);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        // A new wrapper is created for each callback; partial and total results use the same
        // wrapper type.
        FpsMonitor wrapped = new FpsMonitor(partialResult);
        this.delegate.onCaptureProgressed(this.owner, wrapped);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        FpsMonitor wrapped = new FpsMonitor(result);
        this.delegate.onCaptureCompleted(this.owner, wrapped);
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        hr wrapped = new hr(failure);
        this.delegate.onCaptureFailed(this.owner, wrapped);
    }

    @Override
    public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
        throw null;
    }
}
