package unnamed;

import android.os.SystemClock;

import java.util.concurrent.Callable;

/**
 * Asks the account host for a launch's admission on the session's worker, so the check runs
 * while the launch reads the player's profile (LaunchBridgeCoroutine.resolveAdultStatus).
 */
public final class AdmissionCheckTask implements Callable<TimedAdmissionResult> {
    public final HostSession session;
    public final String sessionKey;
    public final LaunchAppInfo appInfo;

    public AdmissionCheckTask(HostSession session, String sessionKey, LaunchAppInfo appInfo) {
        this.session = session;
        this.sessionKey = sessionKey;
        this.appInfo = appInfo;
    }

    @Override
    public TimedAdmissionResult call() {
        long startedAt = SystemClock.elapsedRealtime();
        return new TimedAdmissionResult(session.api.checkAdmission(sessionKey, appInfo), startedAt);
    }
}
