/*
 * Function over a SQLiteConnection that runs one UPDATE and returns Unit. Mode 0 sets userStatus
 * on mini_app_privacy rows whose miniAppId equals key; any other mode sets status on
 * mini_app_scope rows whose scopeName equals key. The statement is prepared, bound, stepped once
 * and closed on both the normal and the failing path.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StatusUpdateAction implements Function1 {
    public final int mode;
    public final int status;
    public final String key;

    public StatusUpdateAction(int status, String key, int mode) {
        this.mode = mode;
        this.status = status;
        this.key = key;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            // Only 0 selects the privacy table; every other value, such as 1 or -5, falls to the
            // scope table.
            switch (this.mode) {
                case 0: {
                    SQLiteConnection c = (SQLiteConnection) object;
                    int n = this.status;
                    String s = this.key;
                    SQLiteStatement _stmt = c.prepare("UPDATE mini_app_privacy SET userStatus = ? WHERE miniAppId = ?");
                    try {
                        _stmt.bindLong(1, (long) n);
                        // A null key is bound as SQL NULL. Because "= NULL" is never true in SQL,
                        // the WHERE clause then matches no rows.
                        if (s == null) {
                            _stmt.bindNull(2);
                        } else {
                            _stmt.bindText(2, s);
                        }
                        _stmt.step();
                    } catch (Throwable th) {
                        _stmt.close();
                        throw th;
                    }
                    _stmt.close();
                    return Unit.INSTANCE;
                }
                default: {
                    SQLiteConnection c = (SQLiteConnection) object;
                    int n = this.status;
                    String s = this.key;
                    SQLiteStatement _stmt = c.prepare("UPDATE mini_app_scope SET status = ? WHERE scopeName = ?");
                    try {
                        _stmt.bindLong(1, (long) n);
                        if (s == null) {
                            _stmt.bindNull(2);
                        } else {
                            _stmt.bindText(2, s);
                        }
                        _stmt.step();
                    } catch (Throwable th) {
                        _stmt.close();
                        throw th;
                    }
                    _stmt.close();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable leaves unchanged, checked ones included, because sneakyThrow
            // rethrows it through an unchecked cast. Its return value is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked throwables from the statement without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
