package unnamed;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

/** The process's one TimerStore, for the ad loaders' timeouts. */
public final class TimerUtil {
    public static final TimerStore instance = new TimerStore();

    private TimerUtil() {
    }

    public static long schedule(String key, Activity owner, long delayMs, Function0 onTimeout) {
        return instance.schedule(key, owner, delayMs, onTimeout);
    }

    public static void cancel(long handle) {
        instance.cancel(handle);
    }
}
