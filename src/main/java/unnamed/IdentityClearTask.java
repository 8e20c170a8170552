package unnamed;

/**
 * Settles the "pending_clear" status a privacy decline leaves on the shared identity client, on
 * the client's executor. The SDK offers no call that confirms the ids are gone, so the status
 * ends as "clear_unverified", as resolveStatus ends it. A newer generation (a later start or
 * clear) leaves the status to its own task. kind is the dispatcher's slot for this step.
 */
public final class IdentityClearTask implements Runnable {
    public final IdentityFetcher client;
    public final int generation;
    public final int kind;

    public IdentityClearTask(IdentityFetcher client, int generation, int kind) {
        this.client = client;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        IdentityFetcher client = this.client;
        synchronized (client.lock) {
            if (generation != client.generation || !"pending_clear".equals(client.status)) {
                return;
            }
            client.status = IdentityFetcher.mapStatus("clear_unverified", client.lastMatch == null);
        }
    }
}
