package unnamed;

import android.view.Window;

/**
 * The window's frame rate on API 35+.
 */
public final class FrameRateApi35 {

    private FrameRateApi35() {
    }

    /**
     * Lets the window run at the display mode's full rate: the system does not lower it to save
     * power, so the highest refresh-rate mode chosen afterwards is the one the page draws at.
     */
    public static void configure(Window window) {
        window.setFrameRatePowerSavingsBalanced(false);
    }
}
