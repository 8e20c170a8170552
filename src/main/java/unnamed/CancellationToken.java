package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks one game launch as given up. The host cancels it on account change, privacy withdrawal
 * and close; the launch steps check it before each hand-over and stop once it is set.
 */
public final class CancellationToken {
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
