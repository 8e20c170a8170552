/*
 * Adapter over the platform CameraManager held by the base class. Both overrides call the camera2
 * method of the same name and rethrow any CameraAccessException wrapped in
 * CameraAccessWrapperException, so callers deal with a single checked exception type.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

public class CameraApi extends CameraManagerWrapper {
    @Override
    public final CameraCharacteristics getCameraCharacteristics2(String cameraId) throws CameraAccessWrapperException {
        try {
            // Casts cameraManager to CameraManager, so the base field must hold one; otherwise a
            // ClassCastException is thrown and is not wrapped.
            return ((CameraManager) this.cameraManager).getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw new CameraAccessWrapperException(e);
        }
    }

    @Override
    public final void openCamera2(String cameraId, Executor executor, CameraDevice.StateCallback callback) throws CameraAccessWrapperException {
        // The Executor overload of openCamera needs API level 28 or higher, and the callback
        // events run on that executor.
        try {
            ((CameraManager) this.cameraManager).openCamera(cameraId, executor, callback);
        } catch (CameraAccessException e) {
            throw new CameraAccessWrapperException(e);
        }
    }

    public CameraApi(Context context, CameraConfig config) {
        super(context, config);
    }
}
