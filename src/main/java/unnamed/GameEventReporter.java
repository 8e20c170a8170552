/*
 * Translates lifecycle callbacks for a game session, described by a ResourcePool, into analytics
 * events, NativeBridge binding changes and "lite.*" view events, all through the shared
 * GameLaunchController. Each report finds the controller's matching LaunchRecord and mostly acts
 * on it only when the resource is complete and its path equals the record's session id. Launch
 * cost is elapsedRealtime minus the record's start, clamped at zero, then sampled by
 * PerfConfigManager before stage events are built. reportStarted binds the bridge to the session
 * and queues a heartbeat attach, while reportTerminated and reportFailed end that binding with
 * completeBinding and clear the controller's launch fields.
 */
package unnamed;

import kotlin.ResultKt;

import kotlin.Result;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

/**
 * Holds no state of its own; every report reads and mutates fields of the shared controller
 * directly.
 */
public final class GameEventReporter {
    public final GameLaunchController tracker;

    public GameEventReporter(GameLaunchController tracker) {
        this.tracker = tracker;
    }

    public final void reportInactive(ResourcePool resource, boolean active) {
        // The record may be null; then no stage event or dispatch happens, but the gameState view
        // event below is still sent with a null channel.
        LaunchRecord record = GameLaunchController.findMatchingLaunch(this.tracker, resource);
        boolean hiddenKeepAliveSession = false;
        if (active) {
            HomeLaunchManager manager = this.tracker.infra;
            if (manager != null) {
                String sessionId = resource.getPath();
                Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId(...)");
                // hiddenKeepAliveSession ends true only when active is set, the infra manager
                // exists and is RUNNING or HIDDEN_KEEP_ALIVE, and its current snapshot's launch
                // session id equals this resource's path; any null along the way leaves it false.
                if (manager.sessionState.phase == ContainerPhase.RUNNING || manager.sessionState.phase == ContainerPhase.HIDDEN_KEEP_ALIVE) {
                    HandleRequest request = manager.currentSnapshot();
                    RuntimeLaunchSession session = request == null ? null : request.getLaunchSession();
                    hiddenKeepAliveSession = Intrinsics.areEqual(session != null ? session.getSessionId() : null, sessionId);
                }
            }
        }
        if (!this.tracker.destroyed && record != null && resource.isComplete() && Intrinsics.areEqual(resource.getPath(), record.getSessionId())) {
            // Negative durations are clamped: with a start of 5000 and now 4990, cost is -10 and
            // becomes 0.
            long cost = SystemClock.elapsedRealtime() - record.getStartMillis();
            if (cost < 0) {
                cost = 0;
            }
            // A null sample yields a null build id and a count of 0 in the aborted-stage event;
            // when buildAbortedStage returns null, nothing is sent.
            SampleResult sample = PerfConfigManager.getInstance().sampleSlowPath(cost, BuildInfo.SAMPLE_LABEL, true);
            Regex analyticsTag = PerfReporter.ID_PATTERN;
            String gameId = record.getGameId();
            String sessionId2 = record.getSessionId();
            String launchId = record.getLaunchId();
            String appId = record.getAppId();
            String channel = record.getChannel();
            String buildId = sample == null ? null : sample.raw;
            int i = sample != null ? sample.count : 0;
            JSONObject stageEvent = PerfReporter.buildAbortedStage(gameId, sessionId2, i, launchId, cost, appId, channel, buildId);
            if (stageEvent != null) {
                this.tracker.bridge.sendAnalytics(stageEvent);
            }
            // For a session still kept alive hidden, the launch state is not dispatched and its
            // PerfReporter session is not reset, so only the aborted stage is recorded.
            if (!hiddenKeepAliveSession) {
                GameLaunchController.dispatchLaunchState(this.tracker, record);
                PerfReporter.resetSession(record.getSessionId());
            }
        }
        Map<String, Object> sessionStateMap = MediaUtils.buildSessionStateMap(false, resource.getName(), resource.getPath(), resource.getToken(), resource.getType(), active, record != null ? record.getChannel() : null);
        this.tracker.sendViewEvent("lite.gameState", sessionStateMap);
        Log.i("NshGame", "game_state_sent:active=false");
    }

    /**
     * Runs in two phases: the first binds the bridge using the controller's activeLaunch directly,
     * the second uses findMatchingLaunch to report the first-frame stage; source and timestamp
     * only feed that stage event and the gameStarted view event.
     */
    public final void reportStarted(ResourcePool resource, String source, long timestamp) {
        Intrinsics.checkNotNullParameter(source, "source");
        GameLaunchController controller = this.tracker;
        LaunchRecord record = controller.activeLaunch;
        if (record != null && resource.isComplete() && Intrinsics.areEqual(resource.getPath(), record.getSessionId())) {
            NativeBridge bridge = controller.bridge;
            String gameId = record.getGameId();
            String sessionId = record.getSessionId();
            String launchId = record.getLaunchId();
            String miniappId = record.getAppId();
            AuthCredential credential = null;
            // A null credential skips the whole binding and heartbeat step, while the first-frame
            // reporting below still runs.
            try {
                credential = new AuthCredential(gameId, sessionId, launchId, 1);
            } catch (IllegalArgumentException e) {
                // Invalid identifiers: the bridge is not rebound
            }
            if (credential != null) {
                Object stateMonitor = bridge.stateMonitor;
                HeartbeatClient heartbeatScheduler = null;
                // Bridge fields are read and written while holding stateMonitor; a disposed bridge
                // is left untouched and no heartbeat scheduler is taken from it.
                synchronized (stateMonitor) {
                    if (!bridge.disposed) {
                        // matchesBinding must run before the bound fields are overwritten, since
                        // it compares against the previous binding; on a change, pendingEventRef
                        // takes the analytics sink's session key, or "" when there is no sink.
                        if (!bridge.matchesBinding(gameId, sessionId, launchId)) {
                            AnalyticsClient analyticsClient = bridge.analyticsSink;
                            bridge.pendingEventRef = analyticsClient == null ? "" : analyticsClient.getSessionKey();
                        }
                        bridge.boundKey = gameId;
                        bridge.boundScope = sessionId;
                        // A null launchId is stored as "", while the pending record uses the
                        // credential's own launch id.
                        bridge.boundToken = launchId == null ? "" : launchId;
                        bridge.pendingCarrier = true;
                        bridge.pendingRecord = MediaUtils.buildLaunchRecord(bridge.pendingRecord, gameId, sessionId, credential.getLaunchId(), miniappId);
                        heartbeatScheduler = bridge.heartbeatScheduler;
                    }
                }
                // The task is enqueued after the lock is released, with the monotonic and
                // wall-clock times taken at that point.
                if (heartbeatScheduler != null) {
                    String gameId2 = credential.getGameId();
                    String sessionId2 = credential.getSessionId();
                    String launchId2 = credential.getLaunchId();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long wallClockMillis = System.currentTimeMillis();
                    heartbeatScheduler.enqueue(new HeartbeatAttachTask(heartbeatScheduler, elapsedRealtime, gameId2, sessionId2, launchId2, wallClockMillis));
                }
            }
        }
        LaunchRecord record2 = GameLaunchController.findMatchingLaunch(this.tracker, resource);
        GameLaunchController controller2 = this.tracker;
        // Same completeness and path checks as the first phase, and a destroyed controller skips
        // all first-frame reporting; the view event below is still sent.
        if (!controller2.destroyed && record2 != null && resource.isComplete() && Intrinsics.areEqual(resource.getPath(), record2.getSessionId())) {
            long mono = SystemClock.elapsedRealtime();
            Regex analyticsTag = PerfReporter.ID_PATTERN;
            long wallTs = PerfReporter.now();
            long cost = mono - record2.getStartMillis();
            if (cost < 0) {
                cost = 0;
            }
            SampleResult sample = PerfConfigManager.getInstance().sampleSlowPath(cost, BuildInfo.SAMPLE_LABEL, false);
            // Memory is measured only once per session: if PerfReporter already has a sample,
            // nativeMemory stays -1 and is reported as such.
            boolean hasMemorySample = PerfReporter.hasMemorySample(record2.getSessionId());
            long nativeMemory = -1L;
            if (!hasMemorySample) {
                String launchId = resource.getName();
                Intrinsics.checkNotNullExpressionValue(launchId, "launchId(...)");
                // The process id is looked up by resource name and session id; a non-positive pid
                // means no measurement and -1.
                int pid = GameHostBridge.findProcessId(launchId, record2.getSessionId());
                if (pid > 0) {
                    // VmRSS is read from the process status file first; only a negative result
                    // triggers the ActivityManager fallback.
                    nativeMemory = PerfReporter.readVmRssKb(new File(MiscUtils.buildStringWithInt(pid, "/proc/", "/status")));
                    if (nativeMemory < 0) {
                        // Fall back to the ActivityManager's PSS, then private dirty, capped
                        Object result;
                        try {
                            Context appContext = controller2.appContext;
                            Object systemService = appContext != null ? appContext.getSystemService("activity") : null;
                            ActivityManager manager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                            long memoryValue = -1L;
                            if (manager != null) {
                                Debug.MemoryInfo[] infoArray = manager.getProcessMemoryInfo(new int[]{pid});
                                if (infoArray != null) {
                                    Debug.MemoryInfo info = infoArray.length == 0 ? null : infoArray[0];
                                    if (info != null) {
                                        // getTotalPss is in kilobytes; a positive PSS wins,
                                        // otherwise a positive private dirty value is used, both
                                        // capped at 67108864, so a PSS of 70000000 is reported as
                                        // 67108864, and zero for both leaves -1.
                                        long totalPss = info.getTotalPss();
                                        if (totalPss > 0) {
                                            if (totalPss > 67108864) {
                                                totalPss = 67108864;
                                            }
                                            memoryValue = totalPss;
                                        } else {
                                            long totalPrivateDirty = info.getTotalPrivateDirty();
                                            if (totalPrivateDirty > 0) {
                                                memoryValue = totalPrivateDirty <= 67108864 ? totalPrivateDirty : 67108864;
                                            }
                                        }
                                    }
                                }
                            }
                            result = memoryValue;
                        } catch (Throwable th) {
                            result = ResultKt.createFailure(th);
                        }
                        // Any Throwable from the fallback, such as a SecurityException from
                        // getProcessMemoryInfo, becomes a Result.Failure and maps to -1, so a
                        // memory failure never stops the report.
                        nativeMemory = ((Number) (result instanceof Result.Failure ? Long.valueOf(-1L) : result)).longValue();
                    }
                }
            }
            Regex analyticsTag2 = PerfReporter.ID_PATTERN;
            String gameId3 = record2.getGameId();
            String sessionId3 = record2.getSessionId();
            String launchId3 = record2.getLaunchId();
            String appId2 = record2.getAppId();
            String channel = record2.getChannel();
            String disabledReason = sample == null ? null : sample.raw;
            int i = sample != null ? sample.count : 0;
            JSONObject stageEvent = PerfReporter.buildFirstFrameStage(gameId3, sessionId3, launchId3, appId2, channel, cost, source, nativeMemory, disabledReason, i, wallTs);
            if (stageEvent != null) {
                controller2.bridge.sendAnalytics(stageEvent);
            }
            // dispatchLaunchStatus runs only after the stage event has been handed to the bridge.
            controller2.dispatchLaunchStatus(record2);
        }
        // Built even when no record matched, with a null channel then; the current activeLaunch is
        // passed along either way.
        Map<String, Object> sourceMap = MediaUtils.buildSourceMap(resource, source, timestamp, record2 != null ? record2.getChannel() : null, this.tracker.activeLaunch);
        this.tracker.sendViewEvent("lite.gameStarted", sourceMap);
        Log.i("NshGame", "game_started_sent");
        Log.i("NshGame", "first_frame");
        // Idle prewarm is scheduled only when startRetainedAfterFirstPaint is set on the
        // controller, after the view event and logs.
        if (this.tracker.startRetainedAfterFirstPaint) {
            this.tracker.scheduleIdlePrewarm();
        }
    }

    /**
     * Emits the termination view event first, then maps reason to a bridge status and exit reason,
     * and ends the binding only when the resource matches activeLaunch; the launchInfoCache entry
     * is dropped for any non-empty path, whether or not a launch matched.
     */
    public final void reportTerminated(ResourcePool resource, int reason, long exitMono, long exitWall) {
        AtomicHelpers.checkParameterNotNull(reason, "reason");
        GameLaunchController controller = this.tracker;
        LaunchRecord record = GameLaunchController.findMatchingLaunch(controller, resource);
        Map<String, Object> errorMap = MediaUtils.buildErrorMap(resource, record, reason);
        if (errorMap != null) {
            controller.sendViewEvent("lite.gameTerminated", errorMap);
        }
        // Status defaults to 6: index 0 gives 1, index 1 gives 2, and every other index keeps 6.
        int status = 6;
        int reasonIndex = MiscUtils.checkedDecrement(reason);
        if (reasonIndex != 0) {
            if (reasonIndex == 1) {
                status = 2;
            }
        } else {
            status = 1;
        }
        // Indexes 1 and 4 both map to SESSION_EXPIRED; an index outside 0 to 5 throws
        // NoWhenBranchMatchedException after the view event but before any binding cleanup. Index
        // 3, for example, gives status 6 and end reason "runtime_error".
        int reasonIndex2 = MiscUtils.checkedDecrement(reason);
        ExitReason exitReason;
        if (reasonIndex2 == 0) {
            exitReason = ExitReason.USER_EXIT;
        } else if (reasonIndex2 == 1) {
            exitReason = ExitReason.SESSION_EXPIRED;
        } else if (reasonIndex2 == 2) {
            exitReason = ExitReason.SWITCH_GAME;
        } else if (reasonIndex2 == 3) {
            exitReason = ExitReason.RUNTIME_ERROR;
        } else if (reasonIndex2 == 4) {
            exitReason = ExitReason.SESSION_EXPIRED;
        } else if (reasonIndex2 == 5) {
            exitReason = ExitReason.UNKNOWN;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        LaunchRecord launch = controller.activeLaunch;
        if (launch != null && resource.isComplete() && Intrinsics.areEqual(resource.getPath(), launch.getSessionId())) {
            // The enum name is lower-cased with Locale.ROOT so SWITCH_GAME always becomes
            // "switch_game" whatever the device locale.
            controller.bridge.completeBinding(launch.getGameId(), launch.getSessionId(), launch.getLaunchId(), status, new HeartbeatEndReason(exitReason.name().toLowerCase(java.util.Locale.ROOT)), exitMono, exitWall);
            Regex analyticsTag = PerfReporter.ID_PATTERN;
            PerfReporter.resetSession(launch.getSessionId());
            LaunchSignalState prewarmState = controller.activePw;
            // activePw is cleared only if it belongs to this session, and activeLaunch only if it
            // is still the very same record object, so a different launch stored there is kept.
            if (Intrinsics.areEqual(prewarmState == null ? null : prewarmState.sessionId(), launch.getSessionId())) {
                controller.activePw = null;
            }
            if (controller.activeLaunch == launch) {
                controller.activeLaunch = null;
            }
        }
        String sessionId2 = resource.getPath();
        Intrinsics.checkNotNullExpressionValue(sessionId2, "sessionId(...)");
        if (sessionId2.length() > 0) {
            controller.launchInfoCache.remove(resource.getPath());
        }
    }

    /**
     * Dismisses and clears any pending AdmittedLaunch before anything else, then caches launch
     * info and sends one gameState view event merged with engine fields.
     */
    public final void reportAccepted(ResourcePool resource) {
        GameLaunchController controller = this.tracker;
        AdmittedLaunch adSession2 = controller.pendingCallback;
        if (adSession2 != null) {
            controller.pendingCallback = null;
            adSession2.dismiss();
        }
        LaunchRecord record = GameLaunchController.findMatchingLaunch(this.tracker, resource);
        String sessionId = resource.getPath();
        Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId(...)");
        // Token falls back from the resource to the matched record's token, then to "": an empty
        // resource token with no record caches "".
        String resolvedToken = resource.getToken();
        if (resolvedToken.length() == 0) {
            if (record == null) {
                resolvedToken = null;
            } else {
                resolvedToken = record.getToken();
            }
            if (resolvedToken == null) {
                resolvedToken = "";
            }
        }
        GameLaunchController gameLaunchController = this.tracker;
        int type = resource.getType();
        // A negative resource type is replaced by the record's index, or by -1 without a record.
        if (type < 0) {
            type = record != null ? record.getIndex() : -1;
        }
        gameLaunchController.cacheLaunchInfo(type, sessionId, resolvedToken, record != null ? record.getChannel() : null);
        Map<String, Object> launchState = MediaUtils.buildSessionStateMapNoClosed(true, resource.getName(), resource.getPath(), resource.getToken(), resource.getType(), record != null ? record.getChannel() : null);
        Map<String, Object> engineMap = MediaUtils.buildEngineMap(resource, record);
        // engineMap is added last, so on a shared key its value replaces the launch-state one.
        Map result = new LinkedHashMap(launchState);
        result.putAll(engineMap);
        this.tracker.sendViewEvent("lite.gameState", result);
        Log.i("NshGame", "launch_accepted");
    }

    /**
     * Clears app state via the dispatcher, reports aborted-stage and launch-error analytics for a
     * matched record, ends the active binding with status 3, notifies and clears any pending
     * callback, then sends gameFailed followed by gameState.
     */
    public final void reportFailed(ResourcePool resource, String code, Map params, boolean show) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(params, "params");
        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
        dispatcher.post(new ClearTask(dispatcher, 0));
        LaunchRecord sessionRecord = GameLaunchController.findMatchingLaunch(this.tracker, resource);
        // pool is the resource with gaps filled from the record and is used for every later path,
        // name, token and type read.
        ResourcePool pool = MediaUtils.fillMissingFields(resource, sessionRecord);
        GameLaunchController controller = this.tracker;
        boolean boundByPath = false;
        // boundByPath is true only with no pending callback, a non-empty path and an activeLaunch
        // whose session id equals that path; it feeds resolveFailureStage together with whether a
        // record matched.
        if (controller.pendingCallback == null) {
            String sessionId = pool.getPath();
            Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId(...)");
            if (sessionId.length() > 0) {
                LaunchRecord sessionRecord2 = controller.activeLaunch;
                boundByPath = Intrinsics.areEqual(sessionRecord2 != null ? sessionRecord2.getSessionId() : null, pool.getPath());
            }
        }
        String failureStage = MediaUtils.resolveFailureStage(sessionRecord != null, boundByPath, code, params);
        GameLaunchController controller2 = this.tracker;
        if (!controller2.destroyed && sessionRecord != null) {
            long mono = SystemClock.elapsedRealtime();
            long cost = mono - sessionRecord.getStartMillis();
            if (cost < 0) {
                cost = 0;
            }
            SampleResult sample = PerfConfigManager.getInstance().sampleSlowPath(cost, BuildInfo.SAMPLE_LABEL, true);
            Regex analyticsTag = PerfReporter.ID_PATTERN;
            String gameId = sessionRecord.getGameId();
            String sessionId2 = sessionRecord.getSessionId();
            String launchId = sessionRecord.getLaunchId();
            String appId = sessionRecord.getAppId();
            String channel = sessionRecord.getChannel();
            String disabledReason = sample == null ? null : sample.raw;
            int i = sample != null ? sample.count : 0;
            JSONObject stageEvent = PerfReporter.buildAbortedStage(gameId, sessionId2, i, launchId, cost, appId, channel, disabledReason);
            if (stageEvent != null) {
                controller2.bridge.sendAnalytics(stageEvent);
            }
            // The fault event carries the failure code and the show flag; like the stage event it
            // is sent only when non-null.
            JSONObject faultEvent = PerfReporter.buildLaunchErrorFault(sessionRecord.getGameId(), sessionRecord.getSessionId(), sessionRecord.getLaunchId(), sessionRecord.getAppId(), sessionRecord.getChannel(), code, show);
            if (faultEvent != null) {
                controller2.bridge.sendAnalytics(faultEvent);
            }
            GameLaunchController.dispatchLaunchState(controller2, sessionRecord);
            PerfReporter.resetSession(sessionRecord.getSessionId());
        }
        // Compared by identity; when both are null this assignment changes nothing.
        if (controller2.pendingLaunch == sessionRecord) {
            controller2.pendingLaunch = null;
        }
        String sessionId4 = pool.getPath();
        Intrinsics.checkNotNullExpressionValue(sessionId4, "sessionId(...)");
        if (sessionId4.length() > 0) {
            controller2.launchInfoCache.remove(pool.getPath());
        }
        // Only the active launch gets its binding ended, with status 3, a runtime_error end reason
        // and fresh monotonic and wall-clock times.
        if (controller2.activeLaunch == sessionRecord && sessionRecord != null) {
            NativeBridge bridge = controller2.bridge;
            String gameId3 = sessionRecord.getGameId();
            String sessionId5 = sessionRecord.getSessionId();
            String launchId3 = sessionRecord.getLaunchId();
            bridge.completeBinding(gameId3, sessionId5, launchId3, 3, new HeartbeatEndReason(ExitReason.RUNTIME_ERROR.name().toLowerCase(java.util.Locale.ROOT)), SystemClock.elapsedRealtime(), System.currentTimeMillis());
            controller2.activeLaunch = null;
        }
        // The pending callback is cleared before notifyFailed, so it receives the code and the
        // fixed user message once.
        AdmittedLaunch callback = controller2.pendingCallback;
        if (callback != null) {
            controller2.pendingCallback = null;
            callback.notifyFailed(code, "游戏启动失败，请稍后重试");
        }
        Map<String, Object> failureMap = MediaUtils.buildFailureMap(pool, code, params, show, sessionRecord != null ? sessionRecord.getChannel() : null, failureStage);
        Map<String, Object> engineMap = MediaUtils.buildEngineMap(pool, sessionRecord);
        Map result = new LinkedHashMap(failureMap);
        result.putAll(engineMap);
        this.tracker.sendViewEvent("lite.gameFailed", result);
        Map<String, Object> failedState = MediaUtils.buildSessionStateMapNoClosed(false, pool.getName(), pool.getPath(), pool.getToken(), pool.getType(), sessionRecord != null ? sessionRecord.getChannel() : null);
        this.tracker.sendViewEvent("lite.gameState", failedState);
        Log.w("NshGame", "launch_failed:".concat(code));
    }

    /**
     * Reports a failure known only by miniapp id: the ResourcePool carries -1 and two empty
     * strings besides the id, with no params and show set to true, so all reportFailed rules
     * apply.
     */
    public final void reportFailedForMiniapp(String miniappId, String code) {
        Intrinsics.checkNotNullParameter(miniappId, "miniappId");
        Intrinsics.checkNotNullParameter(code, "code");
        ResourcePool pool = ResourcePool.create(-1, miniappId, "", "");
        reportFailed(pool, code, java.util.Collections.emptyMap(), true);
    }
}
