/*
 * Builds a notice bar when invoked and attaches it along the bottom of an activity's content view:
 * an optional title, a body, and an optional clickable action text. After attaching, it records
 * the bar in ActivityLifecycleHelper's shared state and restarts a single 6-second hide timer on
 * that helper's handler. It then posts a runnable carrying onShown to the row itself.
 */
package unnamed;

import android.view.Gravity;
import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public final class TopBannerFactory implements Function0 {

    public final Activity activity;

    public final String title;

    /**
     * Passed to the action view's click listener together with onAction.
     */
    public final boolean closeOnClick;

    public final Function0 onAction;

    public final String body;

    public final String actionText;

    public final String hostPkg;

    public final Function0 onShown;

    /**
     * Title and actionText may be null; each then drops its own view from the bar.
     */
    public TopBannerFactory(String hostPkg, Activity activity, String title, String body, String actionText, boolean closeOnClick, Function0 onAction, Function0 onShown) {
        this.hostPkg = hostPkg;
        this.activity = activity;
        this.title = title;
        this.body = body;
        this.actionText = actionText;
        this.closeOnClick = closeOnClick;
        this.onAction = onAction;
        this.onShown = onShown;
    }

    @Override
    public final Object invoke() {
        showBar();
        return Unit.INSTANCE;
    }

    // Builds the bar and attaches it to the bottom of the activity's content view.
    private void showBar() {
        LinearLayout row;
        Object result;
        Activity activity = this.activity;
        try {
            // If the lookup throws, result holds ResultKt.createFailure's value instead of a view. An Failure result is
            // turned into null, and the bar is then skipped with a warning.
            result = (ViewGroup) activity.findViewById(android.R.id.content);
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        if (result instanceof Failure) {
            result = null;
        }
        ViewGroup content = (ViewGroup) result;
        String hostPkg = this.hostPkg;
        if (content == null) {
            Log.w("NshGame", "sdk_bar_skipped:" + hostPkg + ",no_content");
            return;
        }
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.INSTANCE;
        ActivityLifecycleHelper.reset();
        // Sixteen dp, converted to pixels for this activity's display, pads all four sides of the
        // row.
        int padding = ActivityLifecycleHelper.dpToPx(activity, 16);
        LinearLayout row2 = new LinearLayout(activity);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setGravity(Gravity.CENTER_VERTICAL);
        row2.setBackgroundColor(ActivityLifecycleHelper.backgroundColor);
        row2.setPadding(padding, padding, padding, padding);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        String title = this.title;
        // A null or blank title such as "  " adds no title view; every branch leaves row equal to
        // row2, so only the title view differs.
        if (title == null) {
            row = row2;
        } else {
            if (StringsKt.isBlank(title)) {
                title = null;
            }
            if (title == null) {
                row = row2;
            } else {
                TextView textTitle = ActivityLifecycleHelper.createTextView(activity, title, true);
                column.addView(textTitle);
                row = row2;
            }
        }
        TextView textBody = ActivityLifecycleHelper.createTextView(activity, this.body, false);
        column.addView(textBody);
        // Zero width with weight 1 lets the text column fill whatever width the action text
        // leaves.
        row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        String actionText = this.actionText;
        // Unlike the title, the action text is checked only for null, so an empty string still
        // adds a clickable view.
        if (actionText == null) {
            row2 = row;
        } else {
            TextView textView = ActivityLifecycleHelper.createTextView(activity, actionText, true);
            textView.setTextColor(ActivityLifecycleHelper.actionTextColor);
            textView.setClickable(true);
            // Twelve dp of horizontal and eight dp of vertical padding enlarge the touch area
            // around the action text.
            textView.setPadding(ActivityLifecycleHelper.dpToPx(activity, 12), ActivityLifecycleHelper.dpToPx(activity, 8), ActivityLifecycleHelper.dpToPx(activity, 12), ActivityLifecycleHelper.dpToPx(activity, 8));
            textView.setOnClickListener(new SdkBarClickListener(this.closeOnClick, textView, this.onAction));
            row.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row2 = row;
        }
        content.addView(row2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Held weakly so the helper's reference does not by itself keep the bar and its activity
        // in memory.
        ActivityLifecycleHelper.currentBar = new WeakReference<>(row2);
        // Removing any pending hide first means a new bar gets the full 6000 ms instead of being
        // hidden by an earlier bar's timer.
        ActivityLifecycleHelper.handler.removeCallbacks(ActivityLifecycleHelper.hideRunnable);
        ActivityLifecycleHelper.handler.postDelayed(ActivityLifecycleHelper.hideRunnable, 6000L);
        row2.post(new BannerPostRunnable(row2, hostPkg, this.onShown, 3));
    }
}
