package unnamed;

import android.content.Context;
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

    /**
     * Truncates: a density of 1.5 with 10.5 dp gives 15.75, which becomes 15. The views' sizes
     * and paddings go through this one conversion.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }
}
