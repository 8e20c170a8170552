package unnamed;

import android.util.Log;

/**
 * Where a listener's failure goes when the caller catches it so that the other listeners still run:
 * it is logged, not rethrown.
 */
public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void handleException(Throwable throwable) {
        Log.e("ExceptionHandler", "listener failed", throwable);
    }
}
