package unnamed;

import android.os.Build;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * Small helpers of the home app's host side.
 */
public final class HostSupport {

    private HostSupport() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * The bottom inset of the tappable system UI (the navigation bar's buttons) in dp, which the
     * page keeps its own controls above; null when the window has no insets yet. Gesture
     * navigation reports 0.
     */
    public static Integer tappableBottom(WindowInsets insets, float density) {
        if (insets == null || !(density > 0f)) {
            return null;
        }
        final int bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bottom = insets.getInsets(WindowInsets.Type.tappableElement()).bottom;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bottom = insets.getTappableElementInsets().bottom;
        } else {
            bottom = insets.getSystemWindowInsetBottom();
        }
        return Math.round(bottom / density);
    }
}
