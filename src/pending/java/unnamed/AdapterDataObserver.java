/*
 * Forwards data-set events to a CursorAdapter, updating its mDataValid flag before notifying, so
 * adapter listeners see the new validity when they are called.
 */
package unnamed;

import android.database.DataSetObserver;

public final class AdapterDataObserver extends DataSetObserver {
    public final CursorAdapter adapter;

    public AdapterDataObserver(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onChanged() {
        CursorAdapter adapter = this.adapter;
        adapter.mDataValid = true;
        adapter.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        CursorAdapter adapter = this.adapter;
        adapter.mDataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
