/*
 * Carries a key/value pair captured together with a round token and an epoch. On run it hands the
 * pair to owner.applyIds only while owner.bound is set and both captured values still equal
 * owner.expectedRound and owner.snapshot; a stale task is dropped silently.
 */
package unnamed;

public final class GuardedRunnable implements Runnable {
    public final IdentityFetcher owner;
    public final int token;
    public final long epoch;
    public final String key;
    public final String value;

    public GuardedRunnable(IdentityFetcher owner, int token, long epoch, String key, String value) {
        this.owner = owner;
        this.token = token;
        this.epoch = epoch;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        IdentityFetcher owner = this.owner;
        int token = this.token;
        long epoch = this.epoch;
        String key = this.key;
        String value = this.value;
        // The check and the save share owner.lock, so the round cannot change between them.
        synchronized (owner.lock) {
            // Only save when this task still belongs to the current round
            if (owner.bound && token == owner.expectedRound && epoch == owner.snapshot) {
                owner.applyIds(key, value);
            }
        }
    }
}
