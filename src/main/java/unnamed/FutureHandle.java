package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FutureHandle {
    public volatile Future future;
    public ReleaseLatch cancellable;
    /**
     * Atomic so concurrent callers can claim the start with compare-and-set.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public FutureHandle() {
    }
}
