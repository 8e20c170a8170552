/*
 * Camera2 device state callback whose four overrides are empty, so opened, disconnected, closed
 * and error notifications arrive and are ignored.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
    }

    @Override
    public final void onClosed(CameraDevice cameraDevice) {
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
    }
}
