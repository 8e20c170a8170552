package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import kotlin.coroutines.CoroutineContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared static helpers. The log pair is what the TapDB event upload in CommonUtils2 writes its
 * progress and failures through; the page components read their props through the others.
 */
public final class CommonUtils3 {
    private static final String TAG = "TapDB";

    private CommonUtils3() {
    }

    /** The two coroutine contexts joined; an element of b replaces a's element of the same key. */
    public static CoroutineContext combine(CoroutineContext a, CoroutineContext b) {
        return a.plus(b);
    }

    /**
     * The game credential the live home host holds at now (AuthInfoProvider compares it by
     * reference with the one it cached); null without one.
     */
    public static AuthCredential buildCredential(long now) {
        com.taptap.lite.host.LiteHost host = com.taptap.lite.host.LiteHost.instance;
        if (!(host instanceof NativeBridge)) {
            return null;
        }
        com.taptap.lite.host.AppHost api = ((NativeBridge) host).transport;
        synchronized (api.lock) {
            return api.gameCredential;
        }
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** An event that could not be built or sent is logged and dropped. */
    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    /** Puts one event field; a value JSONObject refuses (NaN, infinity) is left out. */
    public static void putSafe(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Density-independent pixels to pixels, unrounded; callers round where they need whole pixels. */
    public static float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /** A page prop as a boolean: anything but a Boolean gives the default. */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** A page prop as a float: anything but a number gives the default. */
    public static float toFloat(Object value, float defaultValue) {
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    /** A page colour ("#RRGGBB", "#AARRGGBB" or a colour name); a missing or unreadable one gives the fallback. */
    public static int parseColor(int fallback, String color) {
        if (color == null) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException exc) {
            return fallback;
        }
    }

    /** An alpha fraction as a paint alpha: clamped to 0..1, then 0..255 rounded. */
    public static int toAlpha(float alpha) {
        return Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f);
    }

    /** The colour mode a page colour is resolved in: 1 in night mode, 0 otherwise. */
    public static int getColorMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /** A page colour in a colour mode; missing or unreadable, the mode's text colour (black, or white at night). */
    public static int resolveColor(int mode, String color) {
        return parseColor(mode == 1 ? Color.WHITE : Color.BLACK, color);
    }
}
