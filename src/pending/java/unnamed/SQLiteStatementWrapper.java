/*
 * Adapts an Android SQLiteProgram to the SqlStatement interface by forwarding each bind call and
 * close unchanged. Indexes therefore follow SQLiteProgram's 1-based numbering.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.database.sqlite.SQLiteProgram;

public class SQLiteStatementWrapper implements SqlStatement {
    public final SQLiteProgram program;

    public SQLiteStatementWrapper(SQLiteProgram delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.program = delegate;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override
    public void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override
    public void bindString(int index, String value) {
        // A null value fails here before it reaches the program, so null parameters must go
        // through bindNull instead.
        Intrinsics.checkNotNullParameter(value, "value");
        this.program.bindString(index, value);
    }

    @Override
    public void close() {
        this.program.close();
    }
}
