/*
 * Implements CaptureSessionWrapper's capture calls by casting the stored session to
 * CameraCaptureSession and calling its executor-taking variants, captureBurstRequests and
 * setSingleRepeatingRequest. Each returns the framework's capture sequence id, and
 * CameraAccessException passes through to the caller.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;

public final class CameraSessionAdapter extends CaptureSessionWrapper {
    @Override
    public final int captureBurst(ArrayList requests, AvailabilityExecutor executor, CameraCaptureSession.CaptureCallback cb) throws CameraAccessException {
        // The whole request list goes in as one burst, with cb reporting on the given executor.
        return ((CameraCaptureSession) this.session).captureBurstRequests(requests, executor, cb);
    }

    @Override
    public final int setRepeating(CaptureRequest request, AvailabilityExecutor executor, CameraCaptureSession.CaptureCallback cb) throws CameraAccessException {
        return ((CameraCaptureSession) this.session).setSingleRepeatingRequest(request, executor, cb);
    }

    public CameraSessionAdapter(CameraCaptureSession captureSession, HandlerHolder handlerHolder) {
        super(captureSession, handlerHolder);
    }
}
