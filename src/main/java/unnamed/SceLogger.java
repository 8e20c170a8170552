package unnamed;

import android.util.Log;

/**
 * Log sink of the SCE bridge's cross objects. It writes entries at or above a minimum
 * android.util.Log priority (5 is WARN), so the bridge's routine traffic stays out of logcat.
 */
public final class SceLogger {
    public final int minPriority;

    public SceLogger(int minPriority) {
        this.minPriority = minPriority;
    }

    public final void log(int priority, String tag, String message) {
        if (priority >= minPriority) {
            Log.println(priority, tag, message);
        }
    }
}
