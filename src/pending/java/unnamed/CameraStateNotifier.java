/*
 * Reports one camera availability change for a stored camera id to the owner's callback. Kind 0
 * calls onCameraAvailable, and any other kind calls onCameraUnavailable.
 */
package unnamed;

public final class CameraStateNotifier implements Runnable {

    public final int kind;
    public final CameraCallbackHolder owner;
    public final String cameraId;

    public CameraStateNotifier(final CameraCallbackHolder cameraCallbackHolder, final String cameraId, int kind) {
        this.kind = kind;
        this.owner = cameraCallbackHolder;
        this.cameraId = cameraId;
    }


    @Override
    public final void run() {
        // The callback runs on whichever thread executes this Runnable.
        switch (this.kind) {
            case 0:
                String availableId = this.cameraId;
                this.owner.callback.onCameraAvailable(availableId);
                return;
            default:
                String unavailableId = this.cameraId;
                this.owner.callback.onCameraUnavailable(unavailableId);
                return;
        }
    }
}
