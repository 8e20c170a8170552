/*
 * Two-argument callback that acts on one HomeLaunchManager, with the action chosen by kind. Kind 0
 * posts a runnable to the manager's main handler after the given delay. Any other kind handles a
 * first-frame timeout: if the timeout check passes, it logs the stage and current epoch, fails the
 * launch request stored for that epoch with reason "timeout", and dispatches a force-stop with a
 * launch-timeout exit.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FirstFrameWatchdog implements Function2 {

    public final int kind;
    public final HomeLaunchManager manager;

    public FirstFrameWatchdog(HomeLaunchManager gameLaunchManager, int kind) {
        this.kind = kind;
        this.manager = gameLaunchManager;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Runnable runnable = (Runnable) first;
                long delayMs = ((Long) second).longValue();
                Intrinsics.checkNotNullParameter(runnable, "runnable");
                this.manager.mainHandler.postDelayed(runnable, delayMs);
                return Unit.INSTANCE;
            default:
                String stage = (String) first;
                long afterMs = ((Long) second).longValue();
                Intrinsics.checkNotNullParameter(stage, "stage");
                HomeLaunchManager gameLaunchManager = this.manager;
                // Reporting depends on the check over the destroyed flag and session state; when
                // it declines, the call returns Unit with no effect.
                if (FirstFrameTimeoutCheck.shouldReportTimeout(gameLaunchManager.destroyed, gameLaunchManager.sessionState)) {
                    long currentEpoch = gameLaunchManager.sessionState.currentEpoch();
                    HandleRequest handleRequest = (HandleRequest) gameLaunchManager.getSessions().get(currentEpoch);
                    // Removes any pending post of the watchdog runnable before the failure is
                    // reported.
                    gameLaunchManager.mainHandler.removeCallbacks(gameLaunchManager.getWatchdog());
                    Log.e("NshGame",
                            "first_frame_watchdog_timeout:after_ms=" + afterMs + ",stage=" + stage + ",epoch=" + currentEpoch);
                    // With no request stored for the current epoch, no failure is reported and
                    // only the force-stop event is sent.
                    if (handleRequest != null) {
                        gameLaunchManager.cancelJobs();
                        gameLaunchManager.notifyLaunchFailed(handleRequest, "timeout", CodeUtils.singletonMap("stage", stage), true);
                    }
                    gameLaunchManager.dispatchEvent(new ForceStop(ExitReason.LAUNCH_TIMEOUT));
                }
                return Unit.INSTANCE;
        }
    }
}
