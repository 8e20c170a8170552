/*
 * Filter that runs the adapter's query on the background thread and swaps the adapter's cursor
 * when publishing; selected rows are turned into text by the adapter.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

public final class CursorFilter extends Filter {
    public CursorAdapter cursorAdapter;

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return this.cursorAdapter.convertToString((Cursor) resultValue);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.cursorAdapter.runQueryOnBackgroundThread(constraint);
        FilterResults results = new FilterResults();
        // A null cursor gives 0 results and a null value.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        CursorFilterClient adapter = this.cursorAdapter;
        Cursor oldCursor = adapter.getCursor();
        Object newCursor = results.values;
        // A null result, or the same cursor again, leaves the adapter's cursor untouched, so a
        // query that returns nothing keeps the old rows.
        if (newCursor != null && newCursor != oldCursor) {
            adapter.changeCursor((Cursor) newCursor);
        }
    }
}
