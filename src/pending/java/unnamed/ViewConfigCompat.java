/*
 * Static pass-throughs to ViewConfiguration for hover slop and menu shortcut visibility when a
 * keyboard is present.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewConfigCompat {
    public static int getHoverSlop(ViewConfiguration configuration) {
        return configuration.getScaledHoverSlop();
    }

    public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
        return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
