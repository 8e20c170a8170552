package unnamed;

import android.util.Log;

/**
 * The members of the Themis helper that CoreUtils and ThemisLoader call (the whole helper waits in
 * pending on its UI providers and the Themis SDK).
 */
public abstract class ThemisSdkUtils {
    public static boolean debugLogEnabled;

    /**
     * Logs only after enableDebugLogIfDebuggable has turned logging on.
     */
    public static void logError(String message) {
        if (debugLogEnabled) Log.e("Themis.java", message);
    }

    public static void logInfo(String message) {
        if (debugLogEnabled) Log.i("Themis.java", message);
    }
}
