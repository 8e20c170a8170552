package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.lang.ref.WeakReference;

/**
 * The abnormal-exit collector's work on its executor: 0 unregisters a closed collector, 1 reads
 * the previous run's ledger, 2 and 3 write the ledger, 4 writes it once after page or booth
 * changes.
 */
public final class ExitCleanupTask implements Runnable {
    public final AbnormalExitCollector collector;
    public final int mode;

    public ExitCleanupTask(AbnormalExitCollector collector, int mode) {
        this.collector = collector;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                if (collector.perfDir != null) {
                    // Only this collector's own entry goes; a later collector for the directory stays.
                    AbnormalExitCollector.REGISTRY.computeIfPresent(collector.perfDir.getAbsoluteFile(),
                            (key, ref) -> ref.get() == collector || ref.get() == null ? null : ref);
                }
                return;
            }
            case 1:
                collector.recoverPreviousSession();
                return;
            case 4:
                // Cleared before the write so a change made during it queues another one.
                collector.writeQueued.set(false);
                collector.writeLedger();
                return;
            default:
                collector.writeLedger();
        }
    }
}
