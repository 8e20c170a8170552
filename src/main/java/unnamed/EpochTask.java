package unnamed;

import com.tapsdk.tapad.internal.runtime.fallback.FallbackSession;

/**
 * A fallback step tied to the epoch it was scheduled in: kind 0 runs it on the main thread, kind 1
 * (fired by the scheduler) posts it there first.
 */
public final class EpochTask implements Runnable {
    public final FallbackSession session;
    public final long epoch;
    public final int kind;

    public EpochTask(FallbackSession session, long epoch, int kind) {
        this.session = session;
        this.epoch = epoch;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            session.scheduleDeferred(epoch);
        } else {
            session.postDeferred(epoch);
        }
    }
}
