/*
 * Cursor factory that, for each query, wraps the `SQLiteQuery`, binds that wrapper to the tracker
 * holder, and then returns an ordinary `SQLiteCursor` over the same driver, table and query. The
 * first argument is not read.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public final class CursorFactory implements CursorFactoryFn {
    public final TrackerHolder trackerHolder;

    public CursorFactory(TrackerHolder trackerHolder) {
        this.trackerHolder = trackerHolder;
    }

    @Override // unnamed.CursorFactoryFn
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        SQLiteCursorDriver driver = (SQLiteCursorDriver) obj2;
        String editTable = (String) obj3;
        SQLiteQuery query = (SQLiteQuery) obj4;
        // A null query fails here, before a wrapper is built or bound.
        Intrinsics.checkNotNull(query);
        SQLiteStatementWrapper wrapper = new SQLiteStatementWrapper(query);
        // Binding happens before the cursor exists, so the tracker holds the wrapper even if
        // cursor construction throws.
        this.trackerHolder.bind(wrapper);
        return new SQLiteCursor(driver, editTable, query);
    }
}
