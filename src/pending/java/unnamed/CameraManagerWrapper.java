/*
 * Forwards camera calls to the platform CameraManager and turns failures into
 * CameraAccessWrapperException. A checked CameraAccessException is always converted. A plain
 * RuntimeException is converted only when isShutterSoundBug matches it, and other runtime
 * exceptions pass through unchanged. Availability callbacks are registered and unregistered
 * directly on the platform manager, with no exception handling.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.util.concurrent.Executor;

public class CameraManagerWrapper extends CameraManagerBase {
    public CameraManagerWrapper(Context context, CameraHandlerWrapper cameraHandlerWrapper) {
        super(context, cameraHandlerWrapper);
    }

    // On API 28 a plain RuntimeException thrown from _enableShutterSound is treated as a camera access error
    public static boolean isShutterSoundBug(RuntimeException e) {
        boolean matches = false;
        if (Build.VERSION.SDK_INT == 28) {
            // Only the exact RuntimeException class qualifies, so a subclass such as
            // IllegalStateException never matches, and only the top stack frame's method name is
            // compared.
            if (e.getClass().equals(RuntimeException.class)) {
                StackTraceElement[] stackTrace = e.getStackTrace();
                if (stackTrace != null && stackTrace.length >= 0 && "_enableShutterSound".equals(stackTrace[0].getMethodName())) {
                    matches = true;
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics2(String str) throws CameraAccessWrapperException {
        try {
            // Delegates to the base lookup; a matching RuntimeException is rethrown as the checked
            // wrapper, so callers handle it like an access failure.
            return super.getCameraCharacteristics2(str);
        } catch (RuntimeException e) {
            if (isShutterSoundBug(e)) {
                throw new CameraAccessWrapperException(e);
            }
            throw e;
        }
    }

    @Override
    public void openCamera2(String str, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessWrapperException {
        try {
            ((CameraManager) this.cameraManager).openCamera(str, executor, stateCallback);
        } catch (CameraAccessException e) {
            throw new CameraAccessWrapperException(e);
        } catch (IllegalArgumentException | SecurityException e) {
            throw e;
        } catch (RuntimeException e2) {
            if (isShutterSoundBug(e2)) {
                throw new CameraAccessWrapperException(e2);
            }
            throw e2;
        }
    }

    @Override
    public final void registerAvailabilityCallback2(Executor2 executor2, AvailabilityCallbackHolder availabilityCallbackHolder) {
        ((CameraManager) this.cameraManager).registerAvailabilityCallback(executor2, availabilityCallbackHolder);
    }

    @Override
    public final void unregisterAvailabilityCallback2(CameraManager.AvailabilityCallback availabilityCallback) {
        ((CameraManager) this.cameraManager).unregisterAvailabilityCallback(availabilityCallback);
    }
}
