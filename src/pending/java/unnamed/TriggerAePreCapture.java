/*
 * Camera2 capture-pipeline step. When a capture result calls for it, it triggers auto-exposure and
 * returns a future result; otherwise it returns an immediate false. triggered records that a
 * trigger was sent, so reset can cancel it and clear aeLock.active.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public final class TriggerAePreCapture implements FocusCallback {

    public final AeTriggerState aeLock;

    public final SessionHost controller;

    public final int aeMode;

    /**
     * Stays true once set, so every later reset cancels the trigger again.
     */
    public boolean triggered = false;

    public TriggerAePreCapture(SessionHost controller, int aeMode, AeTriggerState aeLock) {
        this.controller = controller;
        this.aeMode = aeMode;
        this.aeLock = aeLock;
    }

    @Override
    public final AdSource processResult(TotalCaptureResult result) {
        if (StillCaptureHost.shouldTriggerAe(result, aeMode)) {
            SharedUtils.logDebug("Camera2CapturePipeline", "Trigger AE");
            triggered = true;
            // The future comes from a DispatchingCallback of kind 6 bound to this step. It is then
            // transformed through a CaptureResultMapper on the callback executor.
            FutureWrapper completer = FutureWrapper.from(AppContextHolder2.getFuture(new DispatchingCallback(this, 6)));
            CaptureResultMapper cur = new CaptureResultMapper(0);
            TaskExecutor executor = AppUtils.getCallbackExecutor();
            AdSource tmp = ShapeParser.transform(completer, new BridgeAdapter(cur, 20), executor);
            return tmp;
        }
        return ShapeParser.immediate(Boolean.FALSE);
    }

    @Override
    public final boolean isConverged() {
        // Reports convergence only when aeMode is 0.
        return aeMode == 0;
    }

    @Override
    public final void reset() {
        // If no trigger was sent, reset does nothing and cancelTrigger is not called.
        if (triggered) {
            SharedUtils.logDebug("Camera2CapturePipeline", "cancel TriggerAePreCapture");
            controller.meteringControl.cancelTrigger(false, true);
            aeLock.active = false;
        }
    }
}
