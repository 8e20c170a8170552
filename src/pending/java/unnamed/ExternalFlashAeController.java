/*
 * Tested against each TotalCaptureResult it is given, logging the observed AE mode under the
 * FocusMeteringControl tag. On a match it calls callback.b(null) and returns true, otherwise it
 * returns false.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

/**
 * 当 capture result 中的外置闪光灯 AE 模式与 [control] 的期望一致且会话已更新时，完成 [callback]。
 */
public final class ExternalFlashAeController implements CaptureResultPredicate {
    public final MeteringControl control;
    public final long timeoutNs;
    public final ar callback;

    public ExternalFlashAeController(MeteringControl control, long timeoutNs, ar callback) {

        this.control = control;
        this.timeoutNs = timeoutNs;
        this.callback = callback;
    }

    @Override
    public final boolean matchesCapture(TotalCaptureResult result) {
        // In camera2, 5 is CONTROL_AE_MODE_ON_EXTERNAL_FLASH.
        boolean isAeModeExternalFlash = result.get(CaptureResult.CONTROL_AE_MODE) == 5;
        j04.n("FocusMeteringControl", "enableExternalFlashAeMode: isAeModeExternalFlash = " +
                isAeModeExternalFlash);
        // When control.externalFlashAeEnabled is false, any AE mode other than 5 counts as a
        // match; the session check also takes timeoutNs.
        if (isAeModeExternalFlash == control.externalFlashAeEnabled && SessionHost.matchesSession(result, timeoutNs)) {
            j04.n("FocusMeteringControl", "enableExternalFlashAeMode: session updated with " + "isAeModeExternalFlash = " + isAeModeExternalFlash);
            callback.b(null);
            return true;
        }
        return false;
    }
}
