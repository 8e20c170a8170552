package unnamed;

import android.app.ActivityManager;

/**
 * Whether the process runs restricted: under a test harness or an automated monkey, where no
 * engine is preloaded and no hidden game is kept alive.
 */
public final class RuntimeFlags {
    private RuntimeFlags() {
    }

    public static boolean isRestricted() {
        try {
            return ActivityManager.isUserAMonkey() || ActivityManager.isRunningInUserTestHarness();
        } catch (Throwable e) {
            return false;
        }
    }
}
