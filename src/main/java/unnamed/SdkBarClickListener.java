/*
 * Click handler that can report the click first, then runs an optional action. Any Throwable from
 * the action is logged as a warning and never rethrown.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class SdkBarClickListener implements View.OnClickListener {
    public final Function0 action;
    public final boolean reportFirst;

    public SdkBarClickListener(boolean reportFirst, TextView textView, Function0 action) {
        this.reportFirst = reportFirst;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object result;
        if (this.reportFirst) {
            ActivityLifecycleHelper activityLifecycleHelper = ActivityLifecycleHelper.INSTANCE;
            ActivityLifecycleHelper.reportClick();
        }
        // A Throwable is wrapped as a Kotlin Result failure so exceptionOrNull can extract it. A
        // null action or a successful run yields null, and nothing is logged.
        Function0 noArgFunction = this.action;
        if (noArgFunction != null) {
            try {
                noArgFunction.invoke();
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
        } else {
            result = null;
        }
        Throwable error = ResultWrapper.exceptionOrNull(result);
        if (error != null) {
            // Only the exception's simple class name is logged, not its message.
            Log.w("NshGame", "sdk_bar_action_failed:" + error.getClass().getSimpleName());
        }
    }
}
