package unnamed;

import android.util.Log;

/**
 * Shared static helpers. The log pair is what the TapDB event upload in CommonUtils2 writes its
 * progress and failures through.
 */
public final class CommonUtils3 {
    private static final String TAG = "TapDB";

    private CommonUtils3() {
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
