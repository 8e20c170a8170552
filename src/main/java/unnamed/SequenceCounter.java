/*
 * Holds one process-wide AtomicInteger starting at 0, shared by every caller.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SequenceCounter {
    public static final AtomicInteger counter = new AtomicInteger(0);
}
