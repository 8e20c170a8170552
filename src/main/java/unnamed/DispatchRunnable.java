/*
 * Runs one of several deferred actions on a thread, chosen by kind, and casts its three untyped
 * arguments to the types that kind expects. Kind 0 tears down a one-click login session and either
 * releases the session latch or passes the session to awaitWindowFocus. Kind 1 starts the auth
 * helper's environment check for the current session before its time limit. Kind 3 posts a token
 * revoke, and kind 5 clears a stored game credential. Kind 28 and every other kind forward their
 * arguments to JS-event or action-sheet helpers.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;


import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tapsdk.tapad.group.ads.RewardExitGuard;
import com.taptap.lite.host.AliyunOneClickLogin;
import com.u3d.webglhost.ui.Interaction;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Which argument holds what depends entirely on kind, and a mismatch fails with ClassCastException
 * inside run.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public DispatchRunnable(Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AliyunOneClickLogin login = (AliyunOneClickLogin) this.firstArg;
                AuthSession session = (AuthSession) this.secondArg;
                LoginExitReason reason = (LoginExitReason) this.thirdArg;
                // Pending gateway and auth tasks are removed from the handler first, so neither
                // can fire against a session that is being torn down.
                LoginTask gatewayTask = session.gatewayTask;
                if (gatewayTask != null) {
                    login.handler.removeCallbacks(gatewayTask);
                }
                LoginTask authTask = session.authTask;
                if (authTask != null) {
                    login.handler.removeCallbacks(authTask);
                }
                if (session.lifecycleCallbacks != null) {
                    Application application = login.activity.getApplication();
                    if (application != null) {
                        application.unregisterActivityLifecycleCallbacks(session.lifecycleCallbacks);
                    }
                    // Nulled after unregistering so a second teardown skips the unregister call.
                    session.lifecycleCallbacks = null;
                }
                // Leaving this block hands the session on to awaitWindowFocus instead of releasing the latch.
                handOver: {
                    try {
                        // The auth helper is detached from its listeners before the login page is
                        // closed, so no callback reaches the session afterwards.
                        PhoneNumberAuthHelper authHelper = session.authHelper;
                        if (authHelper != null) {
                            authHelper.setAuthListener(null);
                            session.authHelper.setUIClickListener(null);
                            session.authHelper.hideLoginLoading();
                            session.authHelper.quitLoginPage();
                            session.authHelper.removeAuthRegisterXmlConfig();
                        }
                    } catch (RuntimeException | LinkageError e) {
                        // The session is cleared as the pending request even when detaching fails,
                        // but only if no newer request has replaced it.
                        synchronized (login) {
                            if (login.pendingRequest == session) {
                                login.pendingRequest = null;
                            }
                        }
                        // A session that finished with ENV_UNAVAILABLE or ENV_REJECTED still goes
                        // on to awaitWindowFocus after a recoverable failure. Every other case
                        // releases the latch here.
                        if (session.finished && (reason == LoginExitReason.ENV_UNAVAILABLE || reason == LoginExitReason.ENV_REJECTED)) {
                            break handOver;
                        }
                        session.latch.countDown();
                        return;
                    } catch (Throwable th) {
                        synchronized (login) {
                            if (login.pendingRequest == session) {
                                login.pendingRequest = null;
                            }
                        }
                        if (session.finished && (reason == LoginExitReason.ENV_UNAVAILABLE || reason == LoginExitReason.ENV_REJECTED)) {
                            try {
                                login.awaitWindowFocus(session);
                            } catch (RuntimeException e) {
                                session.latch.countDown();
                            }
                        } else {
                            session.latch.countDown();
                        }
                        throw th;
                    }
                    synchronized (login) {
                        if (login.pendingRequest == session) {
                            login.pendingRequest = null;
                        }
                    }
                    // The latch is released unless the session finished with ENV_UNAVAILABLE or
                    // ENV_REJECTED. Only those two reasons continue to awaitWindowFocus.
                    if (!session.finished || reason != LoginExitReason.ENV_UNAVAILABLE && reason != LoginExitReason.ENV_REJECTED) {
                        session.latch.countDown();
                        return;
                    }
                }
                try {
                    login.awaitWindowFocus(session);
                    return;
                } catch (RuntimeException e) {
                    session.latch.countDown();
                    return;
                }
            }
            case 1: {
                AliyunOneClickLogin login = (AliyunOneClickLogin) this.firstArg;
                AuthSession session = (AuthSession) this.secondArg;
                JSONObject json = (JSONObject) this.thirdArg;
                // Throws NullPointerException at this point if login is null.
                login.getClass();
                String sdkInfo = json.optString("sdkInfo");
                LoginExitReason reason = LoginExitReason.ENV_UNAVAILABLE;
                Activity activity = login.activity;
                // A session that is no longer the current request is ignored without being
                // finished.
                if (login.isCurrentRequest(session)) {
                    // startTime acts as a deadline on the elapsedRealtime clock. Once it has
                    // passed, the session ends with ENV_UNAVAILABLE and the helper is never
                    // created.
                    if (SystemClock.elapsedRealtime() >= session.startTime) {
                        login.finish(session, reason, null);
                    } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                        try {
                            session.authHelper = PhoneNumberAuthHelper.getInstance(activity, new Evaluator(1, login, session));
                            session.authHelper.getReporter().setLoggerEnable(false);
                            session.authHelper.setAuthSDKInfo(sdkInfo);
                            session.gatewayTask = new LoginTask(login, session, 2);
                            // The gateway task fires at the deadline. For example, with startTime
                            // 5000 and now 3000 it runs after 2000 ms, and the delay is clamped at
                            // 0 if the deadline slips past in between.
                            login.handler.postDelayed(session.gatewayTask, Math.max(0L, session.startTime - SystemClock.elapsedRealtime()));
                            session.authHelper.checkEnvAvailable(2);
                        } catch (RuntimeException | LinkageError e) {
                            login.finish(session, reason, null);
                        }
                    } else {
                        // A finishing or destroyed activity ends the session with a cancellation
                        // error instead of a reason.
                        login.finish(session, null, ApiException2.cancelled());
                    }
                }
                return;
            }
            case 3: {
                com.taptap.lite.host.AppHost host = (com.taptap.lite.host.AppHost) this.firstArg;
                AuthCredential credential = (AuthCredential) this.secondArg;
                AnalyticsTarget config = (AnalyticsTarget) this.thirdArg;
                try {
                    host.sendRequest(config, com.taptap.lite.host.AppHost.buildUrl(config, "/oauth/v1/revoke"), "POST", Collections.EMPTY_MAP, Collections.EMPTY_MAP, 2, false, credential, null);
                } catch (ApiException2 e) {}
                return;
            }
            case 5: {
                com.taptap.lite.host.AppHost host = (com.taptap.lite.host.AppHost) this.firstArg;
                SessionInfo sessionInfo = (SessionInfo) this.secondArg;
                String gameId = (String) this.thirdArg;
                synchronized (host.lock) {
                    // The task stops unless the host is open, started and not paused, and its
                    // version code and channel still match the session's.
                    if (host.closed || !host.started || host.paused || !com.taptap.lite.host.AppHost.sameValue(Integer.toString(host.versionCode), sessionInfo.versionName) || !com.taptap.lite.host.AppHost.sameValue(host.channel, sessionInfo.channel)) {
                        return;
                    }
                    AuthCredential credential;
                    try {
                        credential = host.loadGameCredential();
                    } catch (ApiException2 e) {
                        return;
                    }
                    // Only a complete credential for the same game id is cleared, so a credential
                    // for another game survives.
                    if (credential == null || !credential.isComplete() || !credential.gameId.equals(gameId)) {
                        return;
                    }
                }
                try {
                    // The update runs outside host.lock, so the state checked above can change
                    // before it executes.
                    host.updateCredential(null);
                } catch (ApiException2 e) {}
                return;
            }
            case 28: {
                RewardExitGuard guard = (RewardExitGuard) this.firstArg;
                // The third argument is passed first and the second argument second.
                guard.dispatchJsEvent((String) this.thirdArg, (String) this.secondArg);
                return;
            }
            default: {
                Interaction.runShowActionSheet((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
            }
        }
    }
}
