/*
 * Function applied to a SQLiteConnection that picks its work by kind. Kinds 0 and 1 prepare the
 * stored SQL, bind each argument in order as a string or NULL, step once and close the statement.
 * Kinds 2 to 4 hand SQL, arguments and connection to the duration-checkpoint DAO helpers, and kind
 * 5 and above to the queue DAO helpers. Every throwable is rethrown with its original type.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointDao_Impl;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueDao_Impl;

import java.util.List;
import kotlin.jvm.functions.Function1;

public final

class SqlStatementAction implements Function1 {
    public final int kind;
    public final String sql;
    public final List bindArgs;

    public SqlStatementAction(String str, List list, int i) {
        this.kind = i;
        this.sql = str;
        this.bindArgs = list;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            SQLiteConnection db = (SQLiteConnection) obj;
            // Any kind outside 0..5, including negatives, takes the default branch.
            switch (this.kind) {

                case 0:
                    List pairs = this.bindArgs;
                    SQLiteStatement s = db.prepare(this.sql);
                    try {
                        // SQLite parameters are 1-based. For example, arguments ["a", null] bind
                        // "a" to 1 and NULL to 2.
                        int p = 1;
                        for (Object o : pairs) {
                            // Each argument must be a String or null; anything else throws
                            // ClassCastException, which is rethrown as is.
                            String str = (String) o;
                            if (str == null) {
                                s.bindNull(p);
                            } else {
                                s.bindString(p, str);
                            }
                            p++;
                        }
                        // A single step executes the statement; no result rows are read.
                        s.moveToNext();
                    } finally {
                        // The statement is closed in finally, even when binding or stepping fails.
                        s.close();
                    }
                    return VoidResult.INSTANCE;

                case 1:
                    List pairs1 = this.bindArgs;
                    SQLiteStatement s1 = db.prepare(this.sql);
                    try {
                        int p = 1;
                        for (Object o : pairs1) {
                            String str = (String) o;
                            if (str == null) {
                                s1.bindNull(p);
                            } else {
                                s1.bindString(p, str);
                            }
                            p++;
                        }
                        s1.moveToNext();
                    } finally {
                        s1.close();
                    }
                    return VoidResult.INSTANCE;

                case 2:
                    return TapDBDurationCheckpointDao_Impl.runSelectByIds(this.sql, this.bindArgs, db);

                case 3:
                    return TapDBDurationCheckpointDao_Impl.runExistsByIds(this.sql, this.bindArgs, db);

                case 4:
                    return TapDBDurationCheckpointDao_Impl.runDeleteByIds(this.sql, this.bindArgs, db);

                case 5:
                    return TapDBQueueDao_Impl.runExistingIds(this.sql, this.bindArgs, db);

                default:
                    return TapDBQueueDao_Impl.runDeleteIds(this.sql, this.bindArgs, db);

            }
        } catch (Throwable thrown) {
            // Never returns: sneakyThrow rethrows the original throwable, checked ones included,
            // so callers see its real type rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // 原样抛出受检异常，无需在签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing at run time, so any Throwable passes through
        // unchanged.
        throw (T) thrown;
    }
}
