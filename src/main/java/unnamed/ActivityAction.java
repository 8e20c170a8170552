/*
 * Wraps one of two actions on an Activity as a Kotlin Function0, and the constructor used picks
 * which one. Kind 0 shows the message as a short toast. A throwable from that is caught as a
 * Result failure and passed to ResultWrapper.exceptionOrNull, and when that yields one, its simple
 * class name is logged. Kind 1 passes the message and activity to HostBridge.shutdownContainer
 * with the reason "anti_addiction". Both branches return Unit.
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityAction implements Function0 {
    /**
     * Set to 0 by the (Activity, String) constructor and to 1 by the (String, Activity) one; any
     * value other than 0 takes the shutdown branch.
     */
    public final int kind;
    public final Activity activity;
    public final String message;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Activity activity = this.activity;
                String str = this.message;
                Unit unit = Unit.INSTANCE;
                Object result;
                try {
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                    result = unit;
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOrNull(result);
                if (error != null) {
                    Log.w("", "sdk_toast_failed:" + error.getClass().getSimpleName());
                }
                return unit;
            }
            default:
                HostBridge.shutdownContainer(this.message, "anti_addiction", this.activity);
                return Unit.INSTANCE;
        }
    }

    public ActivityAction(Activity activity, String message) {
        this.kind = 0;
        this.activity = activity;
        this.message = message;
    }

    /**
     * Only the argument order separates this constructor from the one above, so swapping the two
     * arguments changes which action invoke runs.
     */
    public ActivityAction(String message, Activity activity) {
        this.kind = 1;
        this.message = message;
        this.activity = activity;
    }
}
