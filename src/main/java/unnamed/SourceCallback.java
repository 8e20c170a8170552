/*
 * Forwards one OAID source's result to OaidSourceGroup.finishIfLast, together with the completion
 * flags, the remaining counter, the timeout future and the group callback this object was built
 * with; it keeps no state of its own beyond those references.
 */
package unnamed;

import com.tapsdk.tapad.internal.oaid.OaidSourceGroup;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** A source's report to its group: the source is done (with the OAID it found, or ""). */
public final class SourceCallback {
    public final AtomicBoolean sourceCompleted;
    public final AtomicInteger remaining;
    public final AtomicBoolean completed;
    public final ScheduledFuture timeoutFuture;
    public final Runnable callback;

    public SourceCallback(AtomicBoolean sourceCompleted, AtomicInteger remaining, AtomicBoolean completed,
                          ScheduledFuture timeoutFuture, Runnable callback) {
        this.sourceCompleted = sourceCompleted;
        this.remaining = remaining;
        this.completed = completed;
        this.timeoutFuture = timeoutFuture;
        this.callback = callback;
    }

    /**
     * A null OAID is passed on as "", so finishIfLast never gets a null value from this path.
     */
    public void onResult(String oaid) {
        OaidSourceGroup.finishIfLast(sourceCompleted, remaining, completed, timeoutFuture, callback,
                oaid == null ? "" : oaid);
    }
}
