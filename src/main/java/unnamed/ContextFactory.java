package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;

/**
 * The members of the shared helper that CoreUtils's network lookups, the rating text and the
 * loading spinner call (the rest of the helper, the coroutine context part, is used only by files
 * that wait in pending).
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

    /**
     * The theme's primary text colour, which a page component uses until the page sets its own;
     * black when the theme has none.
     */
    public static int defaultTextColor(Context context) {
        final TypedArray values = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            final android.content.res.ColorStateList colors = values.getColorStateList(0);
            return colors == null ? Color.BLACK : colors.getDefaultColor();
        } finally {
            values.recycle();
        }
    }

    /** An alpha in 0..1 as a paint alpha in 0..255, rounded to the nearest step. */
    public static int alphaToInt(float alpha) {
        return Math.round(alpha * 255f);
    }
}
