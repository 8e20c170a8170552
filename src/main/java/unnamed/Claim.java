package unnamed;

/**
 * The base of a claim's outcome (Claimed and its siblings), and the memory-trim pass that the
 * Application forwards each trim level to.
 */
public abstract class Claim {

    /** Counts each trim pass at a level that asks to free memory (TRIM_MEMORY_RUNNING_LOW = 10 and up). */
    public static void trimMemory(int level) {
        if (level >= 10) {
            SequenceHolder.sequence.incrementAndGet();
        }
    }
}
