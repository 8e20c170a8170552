package unnamed;

import com.tapsdk.tapad.internal.oaid.OaidAggregator;

/**
 * The OAID manager's callbacks by kind: 0 the supplement sources are done, 1 the privacy state
 * changed (the caches are cleared when collection is no longer allowed).
 */
public final class OaidRunnable implements Runnable {
    public final OaidAggregator manager;
    public final int kind;

    public OaidRunnable(OaidAggregator manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            manager.finishSupplement();
        } else {
            manager.clearOaidCache();
        }
    }
}
