package unnamed;

import android.view.Window;

/**
 * The status bar on API 29+.
 */
public final class StatusBarsApi29 {

    private StatusBarsApi29() {
    }

    /** Keeps a transparent status bar transparent: the system adds no scrim of its own. */
    public static void disableContrastEnforcement(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
