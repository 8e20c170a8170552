/*
 * Runs when a row of the owner's ListPopupWindow is clicked. The item comes from the owner's
 * adapter or, without a valid position, from the popup's current selection, and the popup is
 * dismissed at the end.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Applies the clicked item to the owner and forwards the click to the owner's listener.
 */
public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final PopupAutoCompleteTextView owner;

    public PopupItemClickListener(PopupAutoCompleteTextView owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListPopupWindow popup = owner.popup;
        // A negative position means no adapter row was given, so the popup's selected item is used
        // instead.
        Object item = position < 0 ? popup.getSelectedItem() : owner.getAdapter().getItem(position);
        PopupAutoCompleteTextView.applySelection(owner, item);
        AdapterView.OnItemClickListener userListener = owner.getOnItemClickListener();
        if (userListener != null) {
            // For the forwarded call, a missing view or a negative position is replaced by the
            // popup's selected view, position and id. The popup's list view is passed as the
            // parent.
            if (v == null || position < 0) {
                v = popup.getSelectedView();
                position = popup.getSelectedItemPosition();
                id = popup.getSelectedItemId();
            }
            userListener.onItemClick(popup.getListView(), v, position, id);
        }
        // Dismissal happens whether or not a listener is set.
        popup.dismiss();
    }
}
