package unnamed;

import com.taptap.lite.host.GameLauncher;
import com.taptap.lite.host.LaunchSettleTask;

/**
 * The failure side of one admitted launch, handed to the runtime with the launch: a refusal or a
 * failure settles the launch in GameLauncher (which reports it when the kernel counts the
 * settlement); dismiss settles it once the runtime has accepted the launch.
 */
public final class AdmittedLaunch {
    public final LaunchTask task;
    public final AdmissionResult admission;
    public final LaunchInfo info;
    public final long deadline;
    public final Long playLimit;

    public AdmittedLaunch(LaunchTask task, AdmissionResult admission, LaunchInfo info, long deadline, Long playLimit) {
        this.task = task;
        this.admission = admission;
        this.info = info;
        this.deadline = deadline;
        this.playLimit = playLimit;
    }

    public void fail(String code, String message) {
        GameLauncher.settleLaunch(task, code, message);
    }

    public void notifyFailed(String code, String message) {
        fail(code, message);
    }

    /** Accepted: the launch settles as the current one and the play's reply is resolved (LaunchSettleTask). */
    public void dismiss() {
        new LaunchSettleTask(task, task.holder, admission, info, null).run();
    }
}
