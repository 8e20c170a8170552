/*
 * Runs a one-click login as a blocking call from a worker thread, while the dispatch work runs on
 * the main thread. requestLogin checks the session, config and logo box, records one pending
 * AuthSession, posts a DispatchRunnable and waits on the session latch. handleResponse and cancel
 * report outcomes through finish, which keeps only the first outcome for the current request and
 * posts another DispatchRunnable. The object's monitor guards sessionId, pendingRequest and each
 * request's result fields.
 */
package com.taptap.lite.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONObject;

import unnamed.ActivityView;
import unnamed.ApiException2;
import unnamed.AuthSession;
import unnamed.BannerPostRunnable;
import unnamed.DispatchRunnable;
import unnamed.FocusWaiter;
import unnamed.LoginExitReason;
import unnamed.UiDispatchRunnable;
import unnamed.ZoomState;

public final class AliyunOneClickLogin {
    public final Activity activity;
    public final JSONObject config;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ActivityView primaryUi;
    public ActivityView secondaryUi;
    public String sessionId;
    public AuthSession pendingRequest;

    public AliyunOneClickLogin(Activity activity, JSONObject config) {
        this.activity = activity;
        this.config = config != null ? config : new JSONObject();
    }

    public final LoginExitReason requestLogin(String sessionId, String configName, double logoX, double logoY,
                                            double logoWidth, double logoHeight, ZoomState layoutParams, boolean hasCustomLayout,
                                            long deadline) throws ApiException2 {
        // On the main thread, the await below would block the looper that must run the posted
        // DispatchRunnable, so that case is refused up front.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ApiException2("一键登录暂不可用，请使用短信登录");
        }
        AuthSession request;
        JSONObject configJson = findLoginConfig(configName);
        synchronized (this) {
            // A session cleared by cancel or replaced by setSessionId is reported as cancelled,
            // and only one request may be pending at a time.
            if (!sessionId.equals(this.sessionId)) throw ApiException2.cancelled();
            if (pendingRequest != null || configJson == null) throw new ApiException2("一键登录暂不可用，请使用短信登录");
            // The negated comparisons make NaN fail too. Y must lie in 248 to 480, and X, width
            // and height in 0 up to but not including 4096. Otherwise the result is FALLBACK with
            // no pending request recorded.
            if (!(logoY >= 248.0 && logoY <= 480.0) || !(logoX >= 0.0) || !(logoX < 4096.0) || !(logoWidth >= 0.0) || !(logoWidth < 4096.0) || !(logoHeight >= 0.0) || !(logoHeight < 4096.0)) {
                return LoginExitReason.FALLBACK;
            }
            request = new AuthSession(sessionId, (int) Math.round(logoX), (int) Math.round(logoY), (int) Math.round(logoWidth), (int) Math.round(logoHeight), layoutParams, hasCustomLayout);
            pendingRequest = request;
        }
        // Caps the wait at 3000 ms: a deadline 5000 ms away gives 3000, one 1200 ms away gives
        // 1200, and a passed one gives 0. startTime then holds elapsedRealtime plus that wait,
        // which handleResponse compares against.
        long timeout = Math.min(3000L, Math.max(0L, deadline - System.currentTimeMillis()));
        request.startTime = SystemClock.elapsedRealtime() + timeout;
        handler.post(new DispatchRunnable(this, request, configJson, 1));
        try {
            // awaitWindowFocus counts this latch down at once when the window already has focus or
            // is detached.
            request.latch.await();
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag and records the cancellation through finish, so a late
            // response for this request is ignored.
            Thread.currentThread().interrupt();
            finish(request, null, ApiException2.cancelled());
            throw ApiException2.cancelled();
        }
        synchronized (this) {
            if (request.error != null) throw request.error;
            return request.callback;
        }
    }

    public final void cancel(String sessionId) {
        AuthSession request;
        synchronized (this) {
            // A null id cancels whatever is pending; otherwise only the matching session is
            // cleared and finished.
            if (sessionId == null || sessionId.equals(this.sessionId)) this.sessionId = null;
            request = pendingRequest;
        }
        if (request != null && (sessionId == null || sessionId.equals(request.sessionId))) {
            finish(request, null, ApiException2.cancelled());
        }
    }

    public final synchronized boolean isCurrentRequest(AuthSession request) {
        // finish sets loginStarted, so after the first outcome the request no longer counts as
        // current and later results are dropped.
        return pendingRequest == request && !request.loginStarted;
    }

    /**
     * The first outcome wins: a second call for the same request, or a call for a replaced one,
     * returns without posting.
     */
    public final void finish(AuthSession request, LoginExitReason callback, ApiException2 error) {
        synchronized (this) {
            if (!isCurrentRequest(request)) return;
            request.loginStarted = true;
            request.callback = callback;
            request.error = error;
        }
        handler.post(new DispatchRunnable(this, request, callback, 0));
    }

    /**
     * Token code 600000 succeeds only with a token of 1 to 16384 chars, and 700000, 700010 and
     * 700011 dismiss. 700001 falls back, as does any other code when failFreeAvailable is set and
     * the request is not yet finished. With failFreeAvailable set and the request finished it
     * errors, and with failFreeAvailable false the request is left pending. Malformed JSON or a
     * bad token ends in the generic error.
     */
    public static void handleResponse(AliyunOneClickLogin loginManager, AuthSession request, String response, boolean failFreeAvailable) {
        LoginExitReason fallback = LoginExitReason.FALLBACK;
        if (!loginManager.isCurrentRequest(request)) return;
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if ("600000".equals(code)) {
                String token = json.optString("token");
                if (token.isEmpty() || token.length() > 16384) throw new IllegalArgumentException();
                loginManager.finish(request, LoginExitReason.fromToken(token), null);
                return;
            }
            if ("600001".equals(code)) {
                // Within the window set by requestLogin, or once already marked finished, this
                // only notifies primaryUi and removes the gateway task; after the window it falls
                // back.
                if (request.finished || SystemClock.elapsedRealtime() < request.startTime) {
                    request.finished = true;
                    ActivityView mainHook = loginManager.primaryUi;
                    if (mainHook != null) {
                        String sessionId = request.sessionId;
                        mainHook.activity.runOnUiThread(new UiDispatchRunnable(mainHook.view, sessionId, 0));
                    }
                    loginManager.handler.removeCallbacks(request.gatewayTask);
                    return;
                }
                loginManager.finish(request, fallback, null);
                return;
            }
            if ("700000".equals(code) || "700010".equals(code) || "700011".equals(code)) {
                loginManager.finish(request, LoginExitReason.DISMISSED, null);
            } else if ("700001".equals(code) || (failFreeAvailable && !request.finished)) {
                loginManager.finish(request, fallback, null);
            } else if (failFreeAvailable) {
                loginManager.finish(request, null, new ApiException2("一键登录暂不可用，请使用短信登录"));
            }
        } catch (Exception ignored) {
            loginManager.finish(request, null, new ApiException2("一键登录暂不可用，请使用短信登录"));
        }
    }

    public final void awaitWindowFocus(AuthSession request) {
        View core = activity.getWindow().getDecorView();
        // No wait is needed when focus is already held or the decor view is detached.
        if (core.hasWindowFocus() || !core.isAttachedToWindow()) {
            request.latch.countDown();
            return;
        }
        // The same FocusWaiter listens for focus changes and is also posted after 1000 ms as a
        // time limit.
        FocusWaiter focusListener = new FocusWaiter(this, core, request);
        core.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        handler.postDelayed(focusListener, 1000L);
    }

    public final void showMessage(AuthSession request, String message) {
        // Messages for a finished or replaced request are dropped, as is any message when
        // secondaryUi is unset.
        if (!isCurrentRequest(request)) return;
        ActivityView statusHook = secondaryUi;
        if (statusHook != null) {
            String sessionId = request.sessionId;
            statusHook.activity.runOnUiThread(new BannerPostRunnable(sessionId, message, statusHook.view, 9));
        }
    }

    public final synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final JSONObject findLoginConfig(String configName) {
        // Only these two config names pass. The entry must also name this app's package as
        // applicationId and carry an sdkInfo of 1 to 16384 chars, or null is returned.
        if (!configName.equals("TapLiteCn") && !configName.equals("TapLiteCnTest")) return null;
        JSONObject loginConfig = config.optJSONObject(configName);
        if (loginConfig != null && activity.getPackageName().equals(loginConfig.optString("applicationId"))) {
            int length = loginConfig.optString("sdkInfo").length();
            if (length > 0 && length <= 16384) return loginConfig;
        }
        return null;
    }
}
