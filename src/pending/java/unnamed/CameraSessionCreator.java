/*
 * Creates a camera2 capture session on the base class's device from the SessionConfiguration its
 * holder supplies, rethrowing CameraAccessException as CameraAccessWrapperException.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

public final class CameraSessionCreator extends CameraSessionBase {
    public CameraSessionCreator(CameraDevice cameraDevice, SessionStateCallback sessionStateCallback) {
        super(cameraDevice, sessionStateCallback);
    }

    @Override
    public final void createSession(SessionConfigHolder sessionConfigHolder) throws CameraAccessWrapperException {
        SessionConfiguration sessionConfiguration = (SessionConfiguration) sessionConfigHolder.supplier.get();
        // Fails fast with NullPointerException if the supplier returned null, before the camera is
        // touched.
        sessionConfiguration.getClass();
        try {
            ((CameraDevice) this.device).createCaptureSession(sessionConfiguration);
        } catch (CameraAccessException e) {
            throw new CameraAccessWrapperException(e);
        }
    }
}
