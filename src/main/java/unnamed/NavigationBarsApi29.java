package unnamed;

import android.view.Window;

/**
 * The navigation bar on API 29+.
 */
public final class NavigationBarsApi29 {

    private NavigationBarsApi29() {
    }

    /** Keeps a transparent navigation bar transparent: the system adds no scrim of its own. */
    public static void disableContrastEnforcement(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
