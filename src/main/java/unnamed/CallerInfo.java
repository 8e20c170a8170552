package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The token of one host call (a request, a launch's age check): whoever started the call can give
 * it up, and the steps of the call check it before each hand-over. The host cancels a launch's
 * token on account change, privacy withdrawal and close.
 */
public final class CallerInfo {
    private final AtomicBoolean cancelled = new AtomicBoolean();
    // The page's analytics observation of this call (lite.request), when it asked for one.
    public volatile RequestSender requestSender;

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
