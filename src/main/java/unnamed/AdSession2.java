package unnamed;

import com.taptap.lite.host.GameLauncher;

/**
 * The failure side of one admitted launch, handed to the runtime with the launch: a refusal or a
 * failure settles the launch in GameLauncher (which reports it when the kernel counts the
 * settlement); dismiss gives it up once the runtime has accepted the launch.
 */
public final class AdSession2 {
    public final LaunchTask task;
    public final AdmissionResult admission;
    public final LaunchInfo info;
    public final long deadline;
    public final Long playLimit;

    public AdSession2(LaunchTask task, AdmissionResult admission, LaunchInfo info, long deadline, Long playLimit) {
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

    /** Accepted: the launch's handles are given back without a failure report. */
    public void dismiss() {
        GameLauncher.releaseHandles(task);
        synchronized (GameLauncher.lock) {
            if (GameLauncher.pendingLaunch == task) {
                GameLauncher.pendingLaunch = null;
            }
        }
    }
}
