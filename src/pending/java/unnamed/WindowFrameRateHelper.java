/*
 * Calls setFrameRatePowerSavingsBalanced(false) to opt the window out of balanced frame-rate power
 * savings.
 */
package unnamed;

import android.view.Window;

public abstract class WindowFrameRateHelper {
    public static void disableFrameRatePowerSavings(Window window) {
        window.setFrameRatePowerSavingsBalanced(false);
    }
}
