package unnamed;

import android.os.Handler;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.host.GameLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The home page launch's start step, called with the age check's answer. A granted launch that
 * still owns the page's reply, under the same credential, goes to admission (GameLauncher); the
 * outcome comes back through the host's launch callbacks.
 */
public final class BooleanCallback implements Function1<Boolean, Unit> {
    public final GameLaunchController host;
    public final String credential;
    public final String gameId;
    public final String entryPoint;
    public final String attemptId;
    public final String sessionId;
    public final String requestToken;
    public final int generation;
    public final LaunchCredentials credentials;
    public final String deviceId;
    public final NshHostReply reply;

    public BooleanCallback(GameLaunchController host, String credential, String gameId, String entryPoint,
            String attemptId, String sessionId, String requestToken, int generation, LaunchCredentials credentials,
            String deviceId, NshHostReply reply) {
        this.host = host;
        this.credential = credential;
        this.gameId = gameId;
        this.entryPoint = entryPoint;
        this.attemptId = attemptId;
        this.sessionId = sessionId;
        this.requestToken = requestToken;
        this.generation = generation;
        this.credentials = credentials;
        this.deviceId = deviceId;
        this.reply = reply;
    }

    @Override
    public Unit invoke(Boolean allowed) {
        if (!Boolean.TRUE.equals(allowed) || host.destroyed || host.pendingReply != reply) {
            return Unit.INSTANCE;
        }
        final IdentitySnapshot identity = host.bridge.identity();
        if (!identity.credential.equals(credential) || !credentials.matchesSession(host.bridge)) {
            host.rejectPendingReply(LaunchMessages.messageFor("launch_rejected"), reply);
            return Unit.INSTANCE;
        }
        final Handler handler = host.bridge.mainHandler;
        // The launch's events find its admission token under the analytics session of its start.
        final AnalyticsClient analytics = host.bridge.analyticsSink;
        final String sessionKey = analytics != null ? analytics.getSessionKey() : "";
        // The request token is the launch id its reports and route plan carry back to the page; the
        // attempt id marks the attempt (a missing one is refused by admission itself); a missing
        // session id is allowed.
        GameLauncher.startLaunch(gameId, entryPoint, attemptId == null ? "" : attemptId, sessionId,
                requestToken, generation, credentials, new CallbackAdapter2(31, host, reply), host.bridge.gameLaunchWorker,
                new DirectHandlerExecutor(handler, 0), new LaunchReportTarget(host, sessionKey,
                attemptId == null ? "" : attemptId, gameId, reply));
        return Unit.INSTANCE;
    }
}
