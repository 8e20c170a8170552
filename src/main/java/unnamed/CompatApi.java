package unnamed;

import android.view.WindowInsetsController;

/** WindowInsetsController (API 30): light status and navigation bars. */
public final class CompatApi {
    private static final int LIGHT_BARS = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    private CompatApi() { }

    /** Sets the light-bar bits of appearance; the other appearance bits stay. */
    public static void setSystemBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance & LIGHT_BARS, LIGHT_BARS);
    }
}
