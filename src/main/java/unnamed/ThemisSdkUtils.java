package unnamed;

import android.util.Log;

/**
 * The members of the Themis helper that CoreUtils calls (the whole helper waits in pending on its
 * UI providers and the Themis SDK).
 */
public abstract class ThemisSdkUtils {
    public static boolean debugLogEnabled;

    public static void logInfo(String message) {
        if (debugLogEnabled) Log.i("Themis.java", message);
    }
}
