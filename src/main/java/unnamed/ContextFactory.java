package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The members of the shared helper that CoreUtils's network lookups call (the rest of the helper,
 * the coroutine context and colour parts, is used only by files that wait in pending).
 */
public abstract class ContextFactory {
    /**
     * Whether this app, or the process calling it, holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A failed lookup is logged and the caller answers its fallback value.
     */
    public static void reportException(Throwable e) {
        Log.w("ContextFactory", e);
    }
}
