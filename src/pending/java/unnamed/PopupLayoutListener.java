/*
 * Global layout listener that keeps a popup in step with its anchor view, chosen by kind. Kind 0
 * handles a menu popup with a list of inner popups; any other kind handles a single popup. While
 * the popup is showing and not modal, a missing or hidden anchor dismisses it; otherwise each
 * inner popup is shown again.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int kind;
    public final PopupBase popup;

    public PopupLayoutListener(PopupBase popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                MenuPopupWindow menuPopupWindow = (MenuPopupWindow) this.popup;
                ArrayList arrayList = menuPopupWindow.items;
                // Modality is judged from the first item only; an empty list leaves the menu
                // untouched.
                if (menuPopupWindow.isShowing() && arrayList.size() > 0 && !((MenuPopupHolder) arrayList.get(0)).popupWindow.isModal()) {
                    View view = menuPopupWindow.anchorView;
                    // A null anchor is treated like a hidden one and dismisses the whole menu.
                    if (view == null || !view.isShown()) {
                        menuPopupWindow.dismiss();
                        return;
                    }
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((MenuPopupHolder) it.next()).popupWindow.show();
                    }
                    return;
                }
                return;
            default:
                SinglePopupWindow singlePopupWindow = (SinglePopupWindow) this.popup;
                // A modal inner popup is left untouched on layout changes.
                if (singlePopupWindow.isShowing() && !singlePopupWindow.innerPopup.isModal()) {
                    View anchor = singlePopupWindow.anchorView;
                    if (anchor == null || !anchor.isShown()) {
                        singlePopupWindow.dismiss();
                        return;
                    } else {
                        singlePopupWindow.innerPopup.show();
                        return;
                    }
                }
                return;
        }
    }
}
