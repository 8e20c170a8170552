/*
 * Static pass-throughs to View's window inset methods; the class is abstract and holds no state.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Static helpers over View's WindowInsets APIs.
 */
public abstract class WindowInsetsHelper {

    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        // Dispatch goes to the view's insets listener if one is set, and ViewGroups pass the
        // insets on to their children. applyInsets runs only the view's own handling.
        return view.dispatchApplyWindowInsets(insets);
    }

    public static WindowInsets applyInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }

    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
