package unnamed;

/**
 * A step on the prefetcher's thread. Kind 0 drops everything fetched ahead.
 */
public final class PrefetchReset implements Runnable {
    private final GamePrefetcher prefetcher;
    private final int kind;

    public PrefetchReset(GamePrefetcher prefetcher, int kind) {
        this.prefetcher = prefetcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            prefetcher.reset();
        }
    }
}
