/*
 * Interface that turns each TotalCaptureResult into an AdSource, reports convergence and resets.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public interface FocusCallback {
    boolean isConverged();

    AdSource processResult(TotalCaptureResult totalCaptureResult);

    void reset();
}
