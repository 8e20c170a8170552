package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * The ad loaders' session watches: a load started under the host's ad binding token (AdData.adKey)
 * is told its session is gone when the host revokes that token in this container (ActionTask:
 * execute), unless it cancelled its watch first. The loaders' third argument is their ad scope
 * (the id their AdInstance opens), not a delay: nothing ends a load by time here. A handle is never
 * 0, so 0 can stand for "not watched" (a load for a gone activity is not watched).
 */
public final class TimerStore {
    private final HashMap<Long, Pair<String, Function0>> watches = new HashMap<>();
    private long lastHandle;

    public synchronized long schedule(String key, Activity owner, long scope, Function0 onRevoked) {
        if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
            return 0L;
        }
        long handle = ++lastHandle;
        watches.put(handle, new Pair<>(key, onRevoked));
        return handle;
    }

    public synchronized void cancel(long handle) {
        watches.remove(handle);
    }

    /**
     * Runs an ad registry invalidation (DatabaseTask kind 9: the owners registered under a revoked
     * token) while no watch is set or cancelled, and returns how many owners it closed (a failed
     * call closed none); then the loads watching that token hear their session is gone.
     */
    public Object execute(DatabaseTask invalidate) {
        Object closed;
        List<Function0> revoked = new ArrayList<>();
        synchronized (this) {
            Pair result = (Pair) invalidate.invoke(new long[64]);
            closed = ((Integer) result.getFirst()) == 0 ? result.getSecond() : 0;
            for (Iterator<Pair<String, Function0>> it = watches.values().iterator(); it.hasNext(); ) {
                Pair<String, Function0> watch = it.next();
                if (watch.getFirst().equals(invalidate.arg)) {
                    revoked.add(watch.getSecond());
                    it.remove();
                }
            }
        }
        for (Function0 onRevoked : revoked) {
            onRevoked.invoke();
        }
        return closed;
    }
}
