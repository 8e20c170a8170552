/*
 * Runnable that applies one action, chosen by kind, to a shared AbnormalExitCollector. Kind 0
 * resets the in-memory exit ledger under the collector's lock and then deletes its four state
 * files. Kind 1 only loads state. Kind 2 loads state, merges freshly read exit info and saves.
 * Kind 3 and any other kind load and save, and the other kinds first clear flushScheduled.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

public final class DecodeTask implements Runnable {
    public final int kind;
    public final AbnormalExitCollector collector;

    public DecodeTask(AbnormalExitCollector collector, int kind) {
        this.kind = kind;
        this.collector = collector;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AbnormalExitCollector collector = this.collector;
                synchronized (collector.lock) {
                    collector.ledgerEntries.clear();
                    collector.dirty = false;
                    collector.cleared = true;
                    collector.statusText = "";
                    // The timestamp is at least 1 even if the clock reads 0 or a negative value.
                    collector.clearedAtMillis = Math.max(1L, System.currentTimeMillis());
                }
                // The files are deleted outside the lock, after the in-memory state has been
                // reset.
                new File(collector.directory, "exit_ledger.v1.json").delete();
                new File(collector.directory, "exit_pending.v1.json").delete();
                new File(collector.directory, "exit_watermark.v1.json").delete();
                new File(collector.directory, "exit_intentional_kills.v1.json").delete();
                return;
            }
            case 1: {
                AbnormalExitCollector collector = this.collector;
                ScheduledExecutorService scheduledExecutorService = AbnormalExitCollector.EXECUTOR;
                collector.loadState();
                return;
            }
            case 2: {
                AbnormalExitCollector collector = this.collector;
                ScheduledExecutorService scheduledExecutorService = AbnormalExitCollector.EXECUTOR;
                collector.loadState();
                // The saved state must be loaded before merging, so the new exit info is added to
                // the earlier entries rather than replacing them.
                collector.mergeExitInfo(collector.readExitInfo());
                collector.saveState();
                return;
            }
            case 3: {
                AbnormalExitCollector collector = this.collector;
                ScheduledExecutorService scheduledExecutorService = AbnormalExitCollector.EXECUTOR;
                collector.loadState();
                collector.saveState();
                return;
            }
            default: {
                AbnormalExitCollector collector = this.collector;
                // Clearing the flag before load and save means a set that happens while they run
                // is not overwritten by this task.
                collector.flushScheduled.set(false);
                collector.loadState();
                collector.saveState();
                return;
            }
        }
    }
}
