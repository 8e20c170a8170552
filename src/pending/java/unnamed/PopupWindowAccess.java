/*
 * Static helpers that forward window layout type and anchor-overlap reads and writes straight to
 * the given PopupWindow, with no checks or state of their own; a null popupWindow throws
 * NullPointerException.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupWindowAccess {
    public static void setWindowLayoutType(PopupWindow popupWindow, int windowLayoutType) {
        popupWindow.setWindowLayoutType(windowLayoutType);
    }

    public static boolean getOverlapAnchor(PopupWindow popupWindow) {
        return popupWindow.getOverlapAnchor();
    }

    public static int getWindowLayoutType(PopupWindow popupWindow) {
        return popupWindow.getWindowLayoutType();
    }

    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        popupWindow.setOverlapAnchor(overlapAnchor);
    }
}
