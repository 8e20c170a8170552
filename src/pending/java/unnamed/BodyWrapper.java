/*
 * ConnectionSource over the DatabaseHandle held in source.instance. withConnection wraps its
 * database in a SqliteConnection and a TransactionRunner for block, ignoring readOnly, and close
 * closes the handle.
 */
package unnamed;

import java.io.IOException;

public final class BodyWrapper implements ConnectionSource {

    public final ProcessListener source;

    public BodyWrapper(ProcessListener value) {
        this.source = value;
    }

    @Override
    public final Object withConnection(boolean readOnly, gy0 block, n50 continuation) {
        DatabaseHandle value = (DatabaseHandle) this.source.instance;
        // getClass throws if instance is null.
        value.getClass();
        return block.invoke(new TransactionRunner(new SqliteConnection(value.getDatabase())), continuation);
    }

    @Override
    public final void close() throws IOException {
        ((DatabaseHandle) this.source.instance).close();
    }
}
