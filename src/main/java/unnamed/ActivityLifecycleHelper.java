package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The game SDK's bottom bar (TopBannerFactory builds it, SdkBarClickListener handles its action):
 * one bar at a time, hidden after a timeout, its colours and its text views.
 */
public final class ActivityLifecycleHelper {
    public static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
    /** Dark bar, light text, an accent for the action, so the action reads as a button. */
    public static final int backgroundColor = 0xEE222222;
    public static final int textColor = 0xFFFFFFFF;
    public static final int actionTextColor = 0xFF15C5CE;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static WeakReference<View> currentBar;
    public static final Runnable hideRunnable = ActivityLifecycleHelper::reset;

    private ActivityLifecycleHelper() {
    }

    /** Removes the bar on screen, if any; a new bar replaces the old one. */
    public static void reset() {
        handler.removeCallbacks(hideRunnable);
        WeakReference<View> ref = currentBar;
        currentBar = null;
        View bar = ref != null ? ref.get() : null;
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    /** A click on a bar that closes on click: the bar goes before its action runs. */
    public static void reportClick() {
        reset();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static TextView createTextView(Context context, String text, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, bold ? 15 : 13);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
