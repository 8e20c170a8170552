/*
 * Handles an admission response for a game launch and decides whether the launch goes on. The task
 * first checks that the native operation is still valid and that the response status is 200. It
 * then requires a parsed admission result and records the launch in the analytics session map.
 * Next it maps the admission deadlines in native code and acquires a launch window. Each failure
 * ends through GameLauncher with an error code and message. On success the task either queues
 * LaunchStartTask or, when forceRetry is set, hands the runtime info straight to onRuntimeReady.
 */
package com.taptap.lite.host;

import android.os.SystemClock;

import java.util.concurrent.Executor;

import unnamed.AdmissionResult;
import unnamed.AnalyticsClient;
import unnamed.CallbackAdapter2;
import unnamed.DirectHandlerExecutor;
import unnamed.FormattedException;
import unnamed.GameLaunchController;
import unnamed.HostBridge3;
import unnamed.LaunchReportTarget;
import unnamed.LaunchInfo;
import unnamed.LaunchJsonParser;
import unnamed.LaunchStartTask;
import unnamed.NativeBridge;
import unnamed.ResourcePool;
import unnamed.LaunchTask;
import unnamed.WindowLease;

public final class GameLaunchTask implements Runnable {
    public final LaunchTask request;
    public final CallbackAdapter2 gate;
    public final ResourcePool response;
    public final FormattedException cachedEntry;
    public final AdmissionResult launchInfo;
    public final LaunchReportTarget cachedLaunch;
    public final long timestamp;
    public final boolean forceRetry;

    public final boolean offline;
    public final boolean preview;
    public final LaunchInfo fallback;
    public final Executor executor;
    public final HostBridge3 listener;
    public final DirectHandlerExecutor callback;

    public GameLaunchTask(LaunchTask request, CallbackAdapter2 gate, ResourcePool response,
                          FormattedException cachedEntry, AdmissionResult launchInfo, LaunchReportTarget cachedLaunch,
                          long timestamp, boolean forceRetry, boolean offline, boolean preview,
                          LaunchInfo fallback, Executor executor, HostBridge3 listener,
                          DirectHandlerExecutor callback) {
        this.request = request;
        this.gate = gate;
        this.response = response;
        this.cachedEntry = cachedEntry;
        this.launchInfo = launchInfo;
        this.cachedLaunch = cachedLaunch;
        this.timestamp = timestamp;
        this.forceRetry = forceRetry;
        this.offline = offline;
        this.preview = preview;
        this.fallback = fallback;
        this.executor = executor;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        LaunchTask request = this.request;
        CallbackAdapter2 gate = this.gate;
        ResourcePool response = this.response;
        FormattedException cachedEntry = this.cachedEntry;
        AdmissionResult launchInfo = this.launchInfo;
        LaunchReportTarget cachedLaunch = this.cachedLaunch;
        long timestamp = this.timestamp;
        boolean forceRetry = this.forceRetry;

        boolean isOffline = this.offline;
        boolean isPreview = this.preview;
        LaunchInfo fallback = this.fallback;
        Executor executor = this.executor;
        HostBridge3 listener = this.listener;
        DirectHandlerExecutor callback = this.callback;
        // A non-zero opCheck result, computed with the gate's success flag, cancels the launch
        // before the response is looked at.
        if (GameAdmissionNative.opCheck(request.handle, request.opId, request.callbackId, gate.checkSuccess()) != 0) {
            GameLauncher.cancelLaunch(request);
            return;
        }
        // The payload is read as an Integer status code. Anything other than 200, or no payload,
        // goes to handleResponse.
        if (!response.hasPayload() || response.payload == null || ((Integer) response.payload).intValue() != 200) {
            GameLauncher.handleResponse(request, response);
            return;
        }
        // A present exception object or a missing admission result both count as an invalid
        // response.
        if (cachedEntry != null || launchInfo == null) {
            GameLauncher.settleLaunch(request, "game_launch_invalid_response", "游戏准入响应无效");
            return;
        }
        String token = launchInfo.token;
        NativeBridge bridge = ((GameLaunchController) cachedLaunch.controller).bridge;
        String sessionKey = (String) cachedLaunch.sessionKey;
        String cacheKey = (String) cachedLaunch.cacheKey;
        String gameId = (String) cachedLaunch.gameId;
        AnalyticsClient analytics = bridge.analyticsSink;
        // The entry is recorded only when the analytics client exists, the session key is
        // non-empty and the key equals the client's current one.
        if (analytics != null && !sessionKey.isEmpty() && sessionKey.equals(analytics.getSessionKey())) {
            synchronized (analytics.launchSessions) {
                // The map is capped at 8 entries. At 8, the first key in iteration order is
                // removed before the put, so size stays at 8. This happens even when cacheKey is
                // already present, which leaves 7.
                if (analytics.launchSessions.size() >= 8) {
                    analytics.launchSessions.remove(analytics.launchSessions.keySet().iterator().next());
                }
                analytics.launchSessions.put(cacheKey, new String[]{sessionKey, gameId, token});
            }
        }
        // Admission is recorded for analytics before this check, so blocked launches are recorded
        // too.
        if (!launchInfo.allowed) {
            GameLauncher.settleLaunch(request, "game_launch_blocked", LaunchJsonParser.buildLaunchReasonTag(launchInfo.reason));
            return;
        }
        long[] ls = new long[7];
        // Each optional bound is passed as a presence flag plus a value, with 0 when null. The
        // native call fills ls, and its indices 0, 1, 2, 5 and 6 are used below.
        if (GameAdmissionNative.mapDeadlines(timestamp, launchInfo.validUntil, launchInfo.validFrom, launchInfo.graceUntil, launchInfo.startBefore != null, launchInfo.startBefore != null ? launchInfo.startBefore : 0L, launchInfo.readyBefore != null, launchInfo.readyBefore != null ? launchInfo.readyBefore : 0L, ls) != 0) {
            GameLauncher.settleLaunch(request, "game_launch_not_ready", "启动状态繁忙，请稍后重试");
            return;
        }
        // A non-zero ls[1] or ls[2] fails as expired.
        if (ls[1] != 0 || ls[2] != 0) {
            GameLauncher.settleLaunch(request, "game_launch_expired", "准入已过期，请重试");
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean online = ls[0] != 0;
        long startedAt = request.startedAt;
        // The earlier of the request's start and the current time is used. With startedAt=5000 and
        // elapsedRealtime=7000, now is 5000; a startedAt of 0 or less falls back to 7000.
        long now = startedAt > 0 ? Math.min(startedAt, elapsedRealtime) : elapsedRealtime;
        WindowLease window;
        long[] out = new long[6];
        if (GameAdmissionNative.windowAcquire(request.handle, 0, token, online, now, ls[5], ls[6], 0, 0, elapsedRealtime, out) == 0) {
            // out[5] is used only when out[0] is non-zero; otherwise the lease gets null for it.
            window = new WindowLease(out[3], out[4], out[0] != 0 ? out[5] : null);
        } else {
            window = null;
        }
        if (window == null) {
            GameLauncher.settleLaunch(request, "game_launch_not_ready", "启动状态繁忙，请稍后重试");
            return;
        }
        // On the normal path the launch continues on the executor. launchInfo fills two
        // constructor slots.
        if (!forceRetry) {
            executor.execute(new LaunchStartTask(request, listener, launchInfo, launchInfo, window, gate, executor, callback));
            return;
        }
        // On the forceRetry path, offline or preview launches have no runtime and fail as invalid.
        LaunchInfo runtime = isOffline || isPreview ? null : fallback;
        if (runtime == null) {
            GameLauncher.settleLaunch(request, "game_launch_invalid_response", "运行时响应无效");
            return;
        }
        GameLauncher.onRuntimeReady(request, runtime, launchInfo, window, gate);
    }
}
