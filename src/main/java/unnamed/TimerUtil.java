package unnamed;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

/** The process's one TimerStore, for the ad loaders' session watches. */
public final class TimerUtil {
    public static final TimerStore instance = new TimerStore();

    private TimerUtil() {
    }

    public static long schedule(String key, Activity owner, long scope, Function0 onRevoked) {
        return instance.schedule(key, owner, scope, onRevoked);
    }

    public static void cancel(long handle) {
        instance.cancel(handle);
    }
}
