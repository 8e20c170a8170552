package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The ad loaders' timeouts: each runs its action once on the main thread unless it is cancelled
 * first. A handle is never 0, so 0 can stand for "no timer" (a timer for a gone activity is not
 * started).
 */
public final class TimerStore {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Long, Runnable> timers = new HashMap<>();
    private long lastHandle;

    public synchronized long schedule(String key, Activity owner, long delayMs, Function0 onTimeout) {
        if (owner == null || owner.isFinishing() || owner.isDestroyed() || delayMs <= 0L) {
            return 0L;
        }
        long handle = ++lastHandle;
        Runnable timer = () -> {
            // A timer cancelled after it was posted must not fire.
            synchronized (this) {
                if (timers.remove(handle) == null) {
                    return;
                }
            }
            Log.d("NshAds", "ad_timeout:" + key);
            onTimeout.invoke();
        };
        timers.put(handle, timer);
        if (!handler.postDelayed(timer, delayMs)) {
            timers.remove(handle);
            return 0L;
        }
        return handle;
    }

    public synchronized void cancel(long handle) {
        Runnable timer = timers.remove(handle);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }

    /**
     * Runs an ad registry invalidation (DatabaseTask kind 9: the owners registered under a revoked
     * token) while no timer is scheduled or cancelled, and returns how many owners it closed; a
     * failed call closed none.
     */
    public synchronized Object execute(Function1 invalidate) {
        Pair result = (Pair) invalidate.invoke(new long[64]);
        return ((Integer) result.getFirst()) == 0 ? result.getSecond() : 0;
    }
}
