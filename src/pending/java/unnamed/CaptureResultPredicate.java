package unnamed;

import android.hardware.camera2.TotalCaptureResult;

/**
 * Functional interface for testing Camera2 capture results.
 */
public interface CaptureResultPredicate {

    /**
     * Tests if a capture result matches the expected criteria.
     *
     * @param result the capture result to test
     * @return true if the result matches the criteria
     */
    boolean matchesCapture(TotalCaptureResult result);
}
