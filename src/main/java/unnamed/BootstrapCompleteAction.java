/*
 * Reacts to the DradaBex engine's bootstrap result for one activity. On success it accepts the
 * result only while the launch state holder is still PENDING_BOOTSTRAP. It then moves the holder
 * to SUCCESS, reports the outcome to the host network and the activity, hides the loading view and
 * tells the page listeners. On failure it builds a message and passes everything to the activity's
 * engine failure handler.
 */
package unnamed;

import android.view.View;

import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.lite.R;
import com.taptap.scegame.container.SCEDradaBexActivity;
import com.taptap.scegame.container.network.DradaBexHostNetwork;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Handles the outcome of the DradaBex engine bootstrap for an activity.
 */
public final class BootstrapCompleteAction extends Lambda implements Function0 {
    public final boolean success;
    public final String error;
    public final SCEDradaBexActivity activity;

    public BootstrapCompleteAction(boolean success, String error, SCEDradaBexActivity activity) {
        super(0);
        this.success = success;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        SCEDradaBexActivity.Companion logger = SCEDradaBexActivity.Companion;
        boolean isSuccess = this.success;
        String err = this.error;
        logger.log("SCE onBootstrapComplete", "success: " + isSuccess + ", error: " + err);
        SCEDradaBexActivity activity = this.activity;
        if (isSuccess) {
            EngineLaunchStateHolder controller = activity.launchStateHolder;
            PageListenerManager manager = activity.pageListenerManager;
            LaunchStatus next = LaunchStatus.SUCCESS;
            // Only the first success while the bootstrap is pending is accepted.
            if (controller.status != LaunchStatus.PENDING_BOOTSTRAP) {
                AppLog.logger.w("SCEDradaBexActivity", "drop repeated or late DradaBex bootstrap success");
            } else {
                controller.status = next;
                DradaBexHostNetwork.onBootstrapOutcome(true);
                activity.notifyStartGameSuccess();
                // The flag takes whether the page is resumed at this moment, so a success that
                // arrives while the page is not resumed leaves it false.
                activity.launchSucceeded = activity.isPageResumed();
                // 8 is View.GONE, so the loading view is hidden.
                activity.getLoadingHolder().getLoadingView().getView().setVisibility(View.GONE);
                manager.onDradaBexBootstrapSuccess();
                manager.onFirstFrameRendered(activity);
            }
        } else {
            // A null error becomes the localized resource text for the user message, but the third
            // argument to the failure handler still gets an empty string.
            String string = err != null ? err : activity.getString(R.string.ig_error_sce_engine_failed);
            // The holder's acceptBootstrapFailure is wrapped as a Function0 and handed over
            // without being called here; the "bootstrap: " prefix tags where the message came
            // from.
            activity.handleEngineFailure("onBootstrapComplete", "bootstrap: ".concat(string), err != null ? err : "", (Function0) new MethodRef(0, activity.launchStateHolder, EngineLaunchStateHolder.class, "acceptBootstrapFailure", "acceptBootstrapFailure()Z", 0, 18));
        }
        return Unit.INSTANCE;
    }
}
