package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FutureHandle {
    public volatile Future future;
    public ReleaseLatch ticket;
    /**
     * Atomic so concurrent callers can claim the cancel with compare-and-set.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public FutureHandle() {
    }
}
