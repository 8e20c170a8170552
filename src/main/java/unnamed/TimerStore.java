package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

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

    /** Runs the action while no timer is scheduled or cancelled, and returns its result. */
    public synchronized Object execute(Function0 action) {
        return action.invoke();
    }
}
