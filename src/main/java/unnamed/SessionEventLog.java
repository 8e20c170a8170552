package unnamed;

import android.util.Log;

/**
 * The launcher session's trail of host-side events (account change, close) in the log, under the
 * tag the session logs with. Nothing is recorded once the session has closed it.
 */
public final class SessionEventLog {
    private volatile boolean closed;

    public void record(String event) {
        if (!closed) {
            Log.i("NshGame", "session_event=" + event);
        }
    }

    public void close() {
        closed = true;
    }
}
