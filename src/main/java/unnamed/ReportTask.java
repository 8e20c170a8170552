package unnamed;

import android.content.Context;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.internal.UserActionReporter;

/** Kind 16: a user-action report continues on the SDK's executor by loading the core and submitting. */
public final class ReportTask implements Runnable {
    public final Context context;
    public final UserAction[] actions;
    public final Callback callback;
    public final int kind;

    public ReportTask(Context context, UserAction[] actions, Callback callback, int kind) {
        this.context = context;
        this.actions = actions;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        UserActionReporter.loadCoreAndSubmit(context, actions, callback);
    }
}
