package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

/**
 * Commits a delivered response into the CAS store on the commit pool. A commit that close() or
 * clearCas() aborted, or that belongs to an earlier close generation, is discarded instead. The
 * entry lock and fetch lease are released and the commit leaves the pending set however it ends.
 */
public final class CasCommitTask implements Runnable {
    public final PendingCommit pending;
    public final long sourceEpoch;
    public final CacheEntryWriter writer;
    public final CasLockHandle object;
    public final ReleaseLatch lease;

    public CasCommitTask(PendingCommit pending, long sourceEpoch, CacheEntryWriter writer, CasLockHandle object,
                         ReleaseLatch lease) {
        this.pending = pending;
        this.sourceEpoch = sourceEpoch;
        this.writer = writer;
        this.object = object;
        this.lease = lease;
    }

    @Override
    public final void run() {
        try {
            Runnable hook = DradaBexHostNetwork.getCommitHookForTest();
            if (hook != null) {
                hook.run();
            }
            if (pending.aborted.get() || DradaBexHostNetwork.getCloseEpoch().get() != sourceEpoch) {
                writer.finish(false);
            } else {
                writer.commit();
            }
        } finally {
            try {
                if (object != null) {
                    object.close();
                }
            } finally {
                if (lease != null) {
                    lease.release();
                }
                DradaBexHostNetwork.getPendingCommits().remove(pending);
                pending.done.countDown();
            }
        }
    }
}
