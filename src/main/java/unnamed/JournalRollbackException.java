package unnamed;

import java.io.IOException;

/**
 * An analytics journal append failed and rolling the journal back failed too, so it may end in a
 * partial line; the outbox then drops the event's reservation and resyncs instead of retrying.
 */
public final class JournalRollbackException extends IOException {
    public JournalRollbackException(IOException cause) {
        super(cause);
    }
}
