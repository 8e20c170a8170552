package unnamed;

/**
 * The id read a bridge queues on the shared identity client when a fetch was left pending before
 * consent: IdentityFetcher.fetchIds for the start generation it was queued under, which does
 * nothing once that generation has moved on or the client is not bound, keyed and initialised.
 * mode records whether the key file was there (1) or not (0), or (2) that a start's id read saw the
 * snapshot move and reads again.
 */
public final class ThemisFallbackTask implements Runnable {
    public final IdentityFetcher client;
    public final int generation;
    public final int mode;

    public ThemisFallbackTask(IdentityFetcher client, int generation, int mode) {
        this.client = client;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final void run() {
        client.fetchIds(generation);
    }
}
