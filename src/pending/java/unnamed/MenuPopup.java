package unnamed;

import android.widget.ListView;

/**
 * Minimal contract for a list popup: show it, dismiss it, query visibility and reach its list
 * view.
 */
public interface MenuPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
