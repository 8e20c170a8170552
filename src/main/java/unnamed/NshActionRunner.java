/*
 * Runs one container-control action, chosen by an integer code, when invoked as a Kotlin
 * Function0; it logs under the "NshGame" tag and returns Unit on every path. Code 0 stops the
 * EventBus frame gate, 1 only logs a stop notice, and 2 refreshes a live GameHost container. Code
 * 3 shows an exit dialog, or shuts the container down if no dialog can be shown, and any other
 * code shuts the container down. The container id is used as the log reason, the lookup key and
 * the shutdown target.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.util.Log;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class NshActionRunner implements Function0 {
    public final int action;
    public final String containerId;

    /**
     * The id comes first and the action code second; this is the reverse of the field order.
     */
    public NshActionRunner(String id, int action) {
        this.action = action;
        this.containerId = id;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        String targetContainerId = this.containerId;
        switch (this.action) {
            case 0:
                // Acts only while the gate is ready. Clearing the flag and removing dispatchTask
                // cancels any queued dispatch before the stop is logged.
                if (EventBus.ready) {
                    EventBus.ready = false;
                    EventBus.mainHandler.removeCallbacks(EventBus.dispatchTask);
                    Log.i("NshGame", "frame_gate:stopped:gen=" + EventBus.pendingCount + ",reason=" + targetContainerId
                            + ",ticks=" + EventBus.nextId + ",arm=" + EventBus.pendingText);
                }
                return unit;
            case 1:
                Log.i("NshGame", "stop_sent:via=binder,app=" + targetContainerId + ",target=:h5_game");
                return unit;
            case 2: {
                DialogHost dialogHost = DialogHost.instance;
                Activity activity = DialogHost.findActivity(targetContainerId);
                if (activity == null) {
                    Log.w("NshGame", "power_restart_skipped:sdk_restart,no_container_for_id");
                } else if (activity.isFinishing() || activity.isDestroyed()
                        || !Intrinsics.areEqual(DialogHost.idOf(activity), targetContainerId)) {
                    Log.w("NshGame", "power_restart_skipped:sdk_restart,target_changed");
                } else {
                    GameHost host = null;
                    if (activity instanceof GameHost) {
                        host = (GameHost) activity;
                    }
                    if (host == null) {
                        Log.w("NshGame", "power_restart_skipped:sdk_restart,not_container");
                    } else {
                        Log.i("NshGame", "power_restart_sent:sdk_restart");
                        Object result;
                        // Failures from refresh are wrapped as a Kotlin Result failure instead of
                        // propagating, and only the exception's simple class name is logged.
                        try {
                            host.refresh();
                            result = unit;
                        } catch (Throwable e) {
                            result = ResultKt.createFailure(e);
                        }
                        Throwable failure = ResultWrapper.exceptionOrNull(result);
                        if (failure != null) {
                            Log.w("NshGame", "power_restart_failed:" + failure.getClass().getSimpleName());
                        }
                    }
                }
                return unit;
            }
            case 3: {
                DialogHost dialogHost = DialogHost.instance;
                Activity activity = DialogHost.findActivity(targetContainerId);
                if (activity == null) {
                    Log.w("NshGame", "power_dialog_skipped:no_container_for_id");
                } else if (!HostBridge.showExitDialog(activity, new ActivityAction(targetContainerId, activity))) {
                    HostBridge.shutdownContainer(targetContainerId, "anti_addiction_no_window", activity);
                }
                return unit;
            }
            default:
                // Unknown codes shut down by id alone, with no activity passed.
                HostBridge.shutdownContainer(targetContainerId, "sdk_shutdown", null);
                return unit;
        }
    }


}
