package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * API 30 window inset calls of the nsh system UI and modal host. Callers check the API level.
 */
public abstract class WindowInsetsApi30 {

    /** Sets or clears only the light status bar flag, leaving the navigation bar as it is. */
    public static void setSystemBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /** Hidden bars come back for a moment on a swipe from the edge. */
    public static void setSystemBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** The content is laid out behind the system bars; insets are applied by the views. */
    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
