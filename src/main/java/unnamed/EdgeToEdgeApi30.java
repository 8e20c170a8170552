package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Edge-to-edge drawing on API 30+: the content lays out under the system bars, which show dark
 * icons over the light page.
 */
public final class EdgeToEdgeApi30 {

    private EdgeToEdgeApi30() {
    }

    public static void disableDecorFitting(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void useLightBars(WindowInsetsController controller) {
        final int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light, light);
    }
}
