/*
 * Runs one of two prune jobs against a ResourceStore, chosen by mode. Mode 0 drains prune requests
 * signalled through the store's pruneRequested and pruneRunning flags. Any other mode prunes stale
 * leases, runs one quota pass and then releases the store's readyLatch.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadTaskRunnable implements Runnable {

    public final int mode;

    public final com.taptap.lite.download.ResourceStore task;

    public DownloadTaskRunnable(com.taptap.lite.download.ResourceStore store, int mode) {
        this.mode = mode;
        this.task = store;
    }



    public final void run() {
        switch (this.mode) {
            case 0:
                com.taptap.lite.download.ResourceStore storeInstance = this.task;
                AtomicBoolean pruneRequested = storeInstance.pruneRequested;
                AtomicBoolean pruneRunning = storeInstance.pruneRunning;
                boolean reacquired;
                do {
                    try {
                        // Each request seen is cleared before its pass, so a request posted during
                        // a pass sets the flag again and causes one more pass instead of being
                        // lost.
                        while (pruneRequested.getAndSet(false)) {
                            storeInstance.pruneQuotaLoop();
                        }
                        // pruneRunning is cleared before pruneRequested is checked again, so a
                        // request posted in between is either seen on the next line or finds the
                        // running flag already free.
                        pruneRunning.set(false);
                        // a request that arrived after the loop is handled by whoever wins the flag
                        if (!pruneRequested.get()) return;
                        reacquired = pruneRunning.compareAndSet(false, true);
                    } catch (Throwable throwable) {
                        // A failed pass is logged, not rethrown on the prune thread; a request
                        // posted during it is taken up as after a pass that succeeds.
                        Log.w("LiteResourcePrune", "prune_failed", throwable);
                        pruneRunning.set(false);
                        reacquired = pruneRequested.get() && pruneRunning.compareAndSet(false, true);
                    }
                } while (reacquired);
                return;
            default:
                com.taptap.lite.download.ResourceStore storeInstance2 = this.task;
                CountDownLatch latch = storeInstance2.readyLatch;
                try {
                    com.taptap.lite.download.ResourceStore.pruneStaleLeases(storeInstance2.fileLocks, storeInstance2.leasesDir);
                    storeInstance2.pruneQuotaLoop();
                } finally {
                    // Counted down in finally so threads waiting on readyLatch are released even
                    // when lease or quota pruning throws.
                    latch.countDown();
                }
                break;
        }
    }
}
