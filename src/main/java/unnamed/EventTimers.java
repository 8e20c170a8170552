package unnamed;

import android.os.Handler;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

/**
 * The launcher session's timed events, one per key on the main handler: scheduling a key again
 * replaces its event, and cancel drops it before it fires.
 */
public final class EventTimers {
    public final Handler handler;
    private final HashMap<String, Runnable> pending = new HashMap<>();

    public EventTimers(Handler handler) {
        this.handler = handler;
    }

    public void schedule(String key, long delayMs, ContainerEvent event, Function1 callback) {
        cancel(key);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Gone from the map once fired, so a later cancel of the key does nothing.
                if (pending.get(key) == this) {
                    pending.remove(key);
                }
                callback.invoke(event);
            }
        };
        pending.put(key, task);
        handler.postDelayed(task, Math.max(0L, delayMs));
    }

    public void cancel(String key) {
        Runnable task = pending.remove(key);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
