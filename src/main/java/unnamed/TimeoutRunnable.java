/*
 * Packages an OAID source group's completion flag, remaining count and callback so that a
 * scheduled timeout can hand all three to OaidSourceGroup.completeOnce.
 */
package unnamed;

import com.tapsdk.tapad.internal.oaid.OaidSourceGroup;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** A timeout by kind: 17 ends an OAID source group's wait (its callback runs once). */
public final class TimeoutRunnable implements Runnable {
    public final AtomicBoolean completed;
    public final AtomicInteger remaining;
    public final Runnable callback;
    public final int kind;

    public TimeoutRunnable(AtomicBoolean completed, AtomicInteger remaining, Runnable callback, int kind) {
        this.completed = completed;
        this.remaining = remaining;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // kind is stored but not read here, so every instance takes this same call whatever its
        // kind.
        OaidSourceGroup.completeOnce(completed, remaining, callback);
    }
}
