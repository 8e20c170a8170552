/*
 * Handles SQLite corruption reports by logging the database path and deleting its files. A closed
 * database only has its main path deleted. An open one first has its attached databases listed,
 * then is closed through the wrapper, and then every listed file is deleted. If the list could not
 * be read, it falls back to the main path.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

public final class CorruptionHandler implements DatabaseErrorHandler {
    public final CasLookupResult cleaner;
    public final DatabaseRefHolder wrapper;

    public CorruptionHandler(CasLookupResult cleaner, DatabaseRefHolder wrapper) {
        this.cleaner = cleaner;
        this.wrapper = wrapper;
    }

    @Override
    public final void onCorruption(SQLiteDatabase database) {
        int mode = DatabaseOpenHelper.mode;
        Intrinsics.checkNotNull(database);
        SQLiteDatabaseWrapper wrapped = ApiException3.wrap(this.wrapper, database);
        // Dereferences cleaner so that a null one fails here, before any file is touched.
        this.cleaner.getClass();
        Log.e("SupportSQLite", "Corruption reported by sqlite on database: " + wrapped.database.getPath());
        SQLiteDatabase db = wrapped.database;
        if (!db.isOpen()) {
            String path = db.getPath();
            if (path != null) {
                CasLookupResult.deleteFile(path);
                return;
            }
            return;
        }
        List<Pair<String, String>> list = null;
        try {
            try {
                // The list is read while the database is still open, because closing first would
                // lose it.
                list = db.getAttachedDbs();
            } catch (SQLiteException ignored) {
                // the files are deleted below in any case
            }
            try {
                // keeps the IOException catch legal whatever close() declares
                if (false) {
                    throw (IOException) null;
                }
                wrapped.close();
            } catch (IOException ignored) {
                // the files are deleted below in any case
            }
        } finally {
            // Runs in finally so files are deleted even if close throws an unchecked exception.
            // getAttachedDbs includes the main database, so this loop also deletes the main file.
            if (list != null) {
                for (Pair pair : list) {
                    Object second = pair.second;
                    Intrinsics.checkNotNullExpressionValue(second, "second");
                    CasLookupResult.deleteFile((String) second);
                }
            } else {
                String path = db.getPath();
                if (path != null) {
                    CasLookupResult.deleteFile(path);
                }
            }
        }
    }
}
