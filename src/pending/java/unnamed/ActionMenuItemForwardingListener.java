/*
 * Forwards a drag that starts on an action menu item to that item's popup. When forwarding starts,
 * it invokes the item through the view's invoker. Forwarding continues only if the popup obtained
 * from the view's popup callback is then showing.
 */
package unnamed;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ForwardingListener;

public final class ActionMenuItemForwardingListener extends ForwardingListener {
    public final ActionMenuItemView menuItemView;

    public ActionMenuItemForwardingListener(ActionMenuItemView value) {
        super(value);
        this.menuItemView = value;
    }

    @Override
    public final boolean onForwardingStarted() {
        ItemInvoker invoker = menuItemView.mItemInvoker;
        if (invoker != null && invoker.invokeItem(menuItemView.mItemData)) {
            MenuPopup popup = this.getPopup();
            if (popup != null) {
                if (popup.isShowing()) { return true; }
            }
        }
        return false;
    }

    @Override
    public final MenuPopup getPopup() {
        MenuItemView itemView = menuItemView.mPopupCallback;
        if (itemView != null) return itemView.getPopup();
        return null;
    }
}
