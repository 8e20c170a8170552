package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The process-wide sequence that memory-trim passes are counted by.
 */
public final class SequenceHolder {

    public static final AtomicLong sequence = new AtomicLong();

    private SequenceHolder() {
    }
}
