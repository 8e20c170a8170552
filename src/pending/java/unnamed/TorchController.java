/*
 * Turns the torch of a SessionHost on or off and publishes the state as 0 or 1 through
 * MainThreadLiveData, setting the value directly on the main thread and posting it otherwise. A
 * request fails the given future when there is no flash unit or the camera is inactive; the
 * inactive case also publishes 0. Only one caller future is held as pending, and a newer request
 * fails the one before it.
 */
package unnamed;

/**
 * Interacts with a {@link SessionHost} to enable torch.
 */
public final class TorchController {
    public final SessionHost mCamera;
    public final MainThreadLiveData mTorchStateData;
    public final boolean mHasFlashUnit;
    public boolean mTorchEnabled;
    public boolean mCameraActive;
    public ManualFuture mPendingCallback;

    public TorchController(SessionHost camera,
            ku camcorderProfileHelper,
            Executor2 executor) {
        mCamera = camera;

        // Flash availability is decided once here and never checked again.
        mHasFlashUnit = ErrorFactory.hasFlashUnit(
                new IndexedLambda(camcorderProfileHelper, 5));
        mTorchStateData = new MainThreadLiveData(0);

        mCamera.addListener(new TorchStateListener(this));
    }

    /**
     * Enable or disable the torch of the {@link SessionHost}.
     *
     * @param torchEnabled <tt>true</tt> to turn on the torch, <tt>false</tt> to turn it off.
     */
    public final void enableTorch(ManualFuture getValue, boolean torchEnabled) {
        if (!mHasFlashUnit) {
            if (getValue != null) {
                getValue.setException(new IllegalStateException("No flash unit"));
            }
            return;
        }

        // The published state falls back to 0 here, so observers see the torch as off while the
        // camera is inactive.
        if (!mCameraActive) {
            if (ShapeParser.isMainThread()) {
                mTorchStateData.setValue(0);
            } else {
                mTorchStateData.postValueOnMain(0);
            }
            if (getValue != null) {
                getValue.setException(new CameraOperationException("Camera is not active.", 0));
            }
            return;
        }

        mTorchEnabled = torchEnabled;
        // The camera's torch is set before the new state is published.
        mCamera.setTorch(torchEnabled);
        if (ShapeParser.isMainThread()) {
            mTorchStateData.setValue(torchEnabled ? 1 : 0);
        } else {
            mTorchStateData.postValueOnMain(torchEnabled ? 1 : 0);
        }

        // The previous pending future fails before being replaced; a null argument still clears
        // the slot.
        if (mPendingCallback != null) {
            mPendingCallback.setException(
                    new CameraOperationException("There is a new enableTorch being set", 0));
        }
        mPendingCallback = getValue;
    }
}
