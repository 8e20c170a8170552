/*
 * Counts outstanding blocks. tryBlock refuses once the closed flag is set and otherwise increments
 * the count. unblock decrements the count and throws when it goes below zero. Both methods lock
 * the instance, so the closed check and the increment happen as one step.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class BlockingCounter {

    public final AppContextHolder holder;
    public final AtomicInteger count;
    public final AtomicBoolean closed;

    public BlockingCounter(AppContextHolder holder) {
        this.holder = holder;
        count = new AtomicInteger(0);
        closed = new AtomicBoolean(false);
    }

    public final boolean tryBlock() {
        synchronized (this) {
            if (closed.get()) {
                return false;
            }
            this.count.incrementAndGet();
            return true;
        }
    }

    public final void unblock() {
        synchronized (this) {
            // The decrement happens before the check, so an extra unblock at count 0 leaves the
            // count at -1 and then throws.
            if (count.decrementAndGet() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }
}
