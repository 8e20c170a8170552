/*
 * Runs an exit guard for a reward ad through a Core WASM module. validateAndStart leads to
 * loadSignedRuntime; onModuleLoaded checks for two exports and moves to the worker; onModuleReady
 * then creates a CoreAdInstance and loads the guard config. Once the activity has both resumed and
 * been backgrounded, tryStartSession registers a CapsuleOwnerRecord, sends a resume event and
 * attaches the capsule overlay. Capsule callbacks and exit requests become JSON events sent
 * through sendEvent. JS events coming back are serialized and routed to reward verification,
 * overlay state or owner processes. The first process to show the capsule becomes targetPid, and
 * later updates go only to it.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.CoreMediationEvents;
import com.tapsdk.tapad.internal.runtime.CoreRuntimeChecker;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.selfrender.CapsuleOverlayManager;
import com.tapsdk.tapad.internal.selfrender.CapsuleSession;
import com.tapsdk.tapad.internal.selfrender.CapsuleSessionListener;
import com.tapsdk.tapad.internal.selfrender.ExitGuardConfig;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.CompletionRunnable;
import unnamed.CallbackRunnable;
import unnamed.TaskRunnable2;
import unnamed.DispatchRunnable;
import unnamed.CallbackAdapter2;
import unnamed.CallbackRouter;
import unnamed.RewardExitGuardTask;

public final class RewardExitGuard implements CapsuleSessionListener {
    /**
     * Values for the "kind" field of JSON events passed to the Core export
     * ad_provider_reward_event_instance through sendEvent.
     */
    private static final int EXIT_GUARD_EVENT_KIND_RESUME = 3;

    private static final int EXIT_GUARD_EVENT_KIND_USER_CLOSE_CLICK = 4;

    private static final int EXIT_GUARD_EVENT_KIND_RENDER_SUCCEEDED = 19;

    private static final int EXIT_GUARD_EVENT_KIND_RENDER_FAILED = 20;

    private static final int EXIT_GUARD_EVENT_KIND_DISPLAYED = 21;

    private static final int EXIT_GUARD_EVENT_KIND_DECISION_SENT = 22;

    public final RewardAdWrapper verifier;
    public final Context appContext;
    public final WeakReference activityRef;
    public final ExitGuardConfig config;
    /**
     * Built from the pid and a random UUID, for example "1234-" followed by the UUID. It keys this
     * guard in RewardCapsuleRegistry.sessions and in CapsuleOverlayManager.
     */
    public final String instanceKey = Process.myPid() + "-" + UUID.randomUUID();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks enqueued here receive a done callback, and the handlers below call it on every path,
     * including early returns.
     */
    public final SerialTaskQueue serialExecutor = new SerialTaskQueue();
    /**
     * Stays empty until onModuleReady succeeds, and is emptied again by release. currentRuntime
     * reads it through this reference.
     */
    public WeakReference runtimeRef = new WeakReference<>(null);
    public boolean started;
    public boolean resumed;
    public boolean backgrounded;
    /**
     * Holds the elapsedRealtime taken at markBackgrounded; it is sent as monotonic_ms in the
     * resume event.
     */
    public long backgroundElapsedMs;
    public boolean enterSent;
    public boolean closeReported;
    /**
     * -1 means no process has been chosen yet; selectTargetPid sets it once to the first positive
     * pid.
     */
    public int targetPid = -1;
    public volatile boolean destroyed;
    /**
     * awaitingAck and pendingRunnable together allow one exit request in flight. flushPending
     * clears both before running the stored runnable.
     */
    public boolean awaitingAck;
    public Runnable pendingRunnable;

    public RewardExitGuard(Activity activity, ExitGuardConfig config, RewardAdWrapper verifier) {
        // A null activity leaves appContext null, which makes validateAndStart dismiss the
        // provider.
        Context application = activity == null ? null : activity.getApplicationContext();
        this.appContext = application;
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
        this.verifier = verifier;
    }

    /**
     * A null session yields an empty object. A negative pid is clamped to 0 and null names become
     * "".
     */
    public static JSONObject buildCallerInfo(CapsuleSession session) {
        JSONObject value = new JSONObject();
        try {
            if (session != null) {
                value.put("remote_pid", Math.max(0, session.pid));
                value.put("remote_process_name", session.processName == null ? "" : session.processName);
                value.put("remote_activity_name", session.activityName == null ? "" : session.activityName);
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * A null caller throws inside the try and returns an empty object. Null names are passed to
     * JSONObject.put, which removes the key instead of storing null.
     */
    public static JSONObject buildRemoteCallerInfo(RemoteCallerInfo caller) {
        JSONObject value = new JSONObject();
        try {
            value.put("remote_pid", Math.max(0, caller.pid));
            value.put("remote_process_name", caller.processName);
            value.put("remote_activity_name", caller.activityName);
        } catch (Exception ignored) {
        }
        return value;
    }

    // Lifecycle start

    public final void show() {
        runOnMain(new RewardExitGuardTask(this, 5));
    }

    public final void postMainTask() {
        runOnMain(new RewardExitGuardTask(this, 0));
    }

    public final void validateAndStart() {
        // Any missing dependency dismisses the provider instead of starting the guard.
        if (appContext == null || config == null || verifier == null) {
            dismissProvider();
            return;
        }
        runOnMain(new RewardExitGuardTask(this, 2));
    }

    // Core bootstrap and instance creation

    public final void loadSignedRuntime() {
        // Both the checker and the runtime must report readiness, and both failures send the same
        // message.
        if (destroyed || !CoreRuntimeChecker.getInstance().isAvailable(appContext)) {
            reportFailure("signed Core runtime is unavailable");
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (!runtime.isCoreReady()) {
            reportFailure("signed Core runtime is unavailable");
            return;
        }
        runtime.loadCoreModule(new RuntimeLoadCallback(this, runtime));
    }

    public final void onModuleLoaded(DirichletRuntime runtime, WasmModule module) {
        // Both Core exports must exist before any work is queued. If the worker queue refuses the
        // task, the guard reports a failure instead of waiting.
        if (!destroyed && module.hasFunction("ad_load_provider_exit_guard_instance")
                && module.hasFunction("ad_provider_reward_event_instance")) {
            if (!runtime.postToWorker(new TaskRunnable2(4, this, module))) {
                reportFailure("Core runtime queue is unavailable");
            }
            return;
        }
        reportFailure("provider exit-guard exports are unavailable");
    }

    public final void onModuleReady(WasmModule module) {
        try {
            WeakReference submission =
                    CoreAdInstance.submit(module, new CallbackRouter(this, 1));
            CoreAdInstance runtime = (CoreAdInstance) submission.get();
            // Covers an instance that was never created and a release that happened before
            // creation finished. A created instance is cancelled so it does not stay alive
            // unowned.
            if (runtime == null || destroyed) {
                if (runtime != null) {
                    runtime.cancel();
                }
                reportFailure("Core exit-guard instance could not be created");
                return;
            }
            runtimeRef = submission;
            // Checked again after publishing runtimeRef. A release running in between could have
            // found the reference empty; this check cancels the instance in that case.
            if (destroyed) {
                runtime.cancel();
                runtimeRef = new WeakReference<>(null);
                return;
            }
            ExitGuardConfig config = this.config;
            // storeProductInfoTooLarge false passes null, which JSONObject.put removes, so that
            // key is present only when true. The result means 0 dismiss, 1 continue on main, and
            // any other value a failure such as "Core rejected exit-guard config: 2".
            int resultValue = module.postCallIntSync(
                    "ad_load_provider_exit_guard_instance",
                    runtime.instanceId,
                    new JSONObject().put("request_id", config.requestId)
                            .put("track_id", config.trackId)
                            .put("store_product_info", config.storeProductInfo)
                            .put("store_product_info_too_large",
                                    config.storeProductInfoTooLarge ? Boolean.TRUE : null)
                            .put("candidate_context_required", true)
                            .put("wall_time_ms", System.currentTimeMillis())
                            .toString());
            if (resultValue == 0) {
                dismissProvider();
                return;
            }
            if (resultValue != 1) {
                reportFailure("Core rejected exit-guard config: " + resultValue);
                return;
            }
            mainHandler.post(new RewardExitGuardTask(this, 1));
        } catch (Throwable ignored) {
            reportFailure("Core exit-guard preparation failed");
        }
    }

    public final void prepareExitGuard(WasmModule module) {
        onModuleReady(module);
    }

    public final void dismissProvider() {
        runOnMain(new RewardExitGuardTask(this, 4));
    }

    /**
     * Idempotent through destroyed. The queue and pending exit runnable are dropped without being
     * run.
     */
    public final void release() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        serialExecutor.clear();
        awaitingAck = false;
        pendingRunnable = null;
        CapsuleOverlayManager.INSTANCE.detach(instanceKey);
        RewardCapsuleRegistry registry = RewardCapsuleRegistry.INSTANCE;
        // Falls back to AppContextHolder so owners can still be stopped when appContext is
        // missing.
        Context context = appContext == null ? null : appContext.getApplicationContext();
        if (context == null) {
            context = AppContextHolder.INSTANCE;
        }
        CapsuleOwnerRecord record = registry.sessions.get(instanceKey);
        // Each owner binder is notified with code 4, then a "stop" broadcast goes out; both are
        // skipped when no record was registered.
        if (context != null && record != null) {
            for (Object value : record.binders.values()) {
                RewardCapsuleRegistry.notifyOwner(record, (IBinder) value, 4, null);
            }
            Intent intent = RewardCapsuleRegistry.buildBroadcast(context, "stop", record);
            try {
                context.sendBroadcast(intent);
            } catch (Throwable ignored) {
            }
        }
        if (!TextUtils.isEmpty(instanceKey)) {
            registry.sessions.remove(instanceKey);
        }
        // The record is removed before the Core instance is cancelled, and the reference is
        // emptied so currentRuntime returns null from here on.
        CoreAdInstance runtime = (CoreAdInstance) runtimeRef.get();
        runtimeRef = new WeakReference<>(null);
        if (runtime != null) {
            runtime.cancel();
        }
    }

    /**
     * The callback runs at once if the guard is destroyed, the close was already reported, the
     * activity has not resumed, or another request is awaiting an answer. Otherwise it is held
     * until flushPending, which onRewardFallbackProviderCloseEvaluated triggers, and DECISION_SENT
     * is sent with empty caller info.
     */
    public final void requestExit(Runnable onDismissed) {
        if (onDismissed == null) {
            return;
        }
        if (destroyed || closeReported || !resumed || awaitingAck) {
            onDismissed.run();
            return;
        }
        awaitingAck = true;
        pendingRunnable = onDismissed;
        JSONObject event = buildCallerInfo(null);
        try {
            event.put("kind", EXIT_GUARD_EVENT_KIND_DECISION_SENT);
        } catch (Exception e) {
            flushPending();
            return;
        }
        sendEvent(event, new RewardExitGuardTask(this, 3));
    }

    public final void sendCloseHint() {
        // A close hint is sent only after tryStartSession has run.
        if (destroyed || !started) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("kind", EXIT_GUARD_EVENT_KIND_USER_CLOSE_CLICK);
        } catch (Exception e) {
            return;
        }
        sendEvent(event, null);
    }

    // Capsule session callbacks

    @Override
    public final void onCapsulePaused(CapsuleSession session) {
        // Capsule callbacks act only when this process is the selected target; before any
        // selection isTargetPid is false.
        if (!isTargetPid(Process.myPid())) {
            return;
        }
        CoreAdInstance runtime = currentRuntime();
        if (runtime != null) {
            DirichletRuntime.getInstance().dispatchArrayEvent(7, new int[]{runtime.instanceId}, null);
        }
    }

    @Override
    public final void onCloseResult(CapsuleSession session, boolean success, String message) {
        if (!isTargetPid(Process.myPid())) {
            return;
        }
        sendCloseResult(buildCallerInfo(session), success, message);
    }

    public final void sendCloseResult(JSONObject event, boolean success, String message) {
        new JSONObject();
        try {
            event.put("kind", EXIT_GUARD_EVENT_KIND_RENDER_FAILED);
            event.put("argument", success ? 1 : 0);
            event.put("message", message);
        } catch (Exception e) {
            dismissProvider();
            return;
        }
        // The success flag also travels to the runnable that runs after Core returns.
        sendEvent(event, new CallbackRunnable(this, success, 3));
    }

    @Override
    public final void onCapsuleResumed(CapsuleSession session) {
        if (!isTargetPid(Process.myPid())) {
            return;
        }
        CoreAdInstance runtime = currentRuntime();
        if (runtime != null) {
            final int handle = runtime.instanceId;
            DirichletRuntime.getInstance().dispatchArrayEvent(
                    6,
                    new int[]{handle},
                    null);
        }
    }

    @Override
    public final void onCapsuleRendered(CapsuleSession session) {
        if (!isTargetPid(Process.myPid())) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("kind", EXIT_GUARD_EVENT_KIND_RENDER_SUCCEEDED);
        } catch (Exception ignored) {
            return;
        }
        sendEvent(event, null);
    }

    @Override
    public final void onCapsuleShown(CapsuleSession session) {
        // The first shown callback claims the target pid. Later shows pass only from that same
        // pid, and others are ignored.
        if (!selectTargetPid(Process.myPid())) {
            return;
        }
        JSONObject event = buildCallerInfo(session);
        try {
            event.put("kind", EXIT_GUARD_EVENT_KIND_DISPLAYED);
        } catch (Exception ignored) {
            return;
        }
        sendEvent(event, null);
    }

    // Close decision, reward forwarding, and terminal events

    public final void onCloseChoice(boolean terminal) {
        // A terminal choice posts an exit_guard_closed command through the verifier; otherwise the
        // provider is dismissed.
        if (terminal) {
            verifier.postCommand(verifier.buildEventPayload("exit_guard_closed"), (Runnable) null);
        } else {
            dismissProvider();
        }
    }

    public final void dispatchJsEvent(String payloadText, String event) {
        // Events are handled one at a time; handleJsEvent must call done on every path.
        serialExecutor.enqueue(done -> handleJsEvent(payloadText, event, done));
    }

    public final void postJsEvent(String payloadText, String event) {
        // Events arriving after release are dropped.
        if (destroyed) {
            return;
        }
        runOnMain(new DispatchRunnable(this, event, payloadText, 28));
    }

    public final void handleJsEvent(String payloadText, String event, Runnable done) {
        if (destroyed) {
            done.run();
            return;
        }
        JSONObject payload;
        try {
            // Null or unparsable text becomes an empty object, so routing still runs.
            payload = new JSONObject(payloadText == null ? "{}" : payloadText);
        } catch (Exception ignored) {
            payload = new JSONObject();
        }
        if ("onRewardVerify".equals(event)) {
            // Passed to sendRewardEvent so the queue advances after the verifier finishes. Every
            // failed check below runs it directly instead.
            CompletionRunnable complete = new CompletionRunnable(this, done, 1);
            try {
                Object success = payload.opt("success");
                Object amount = payload.opt("amount");
                Object type = payload.opt("name");
                Object code = payload.opt("code");
                Object message = payload.opt("message");
                Object source = payload.opt("reward_source");
                // Fields must have exact JSON types; for example an amount sent as the string "10"
                // fails instanceof Number and no reward is forwarded.
                if (success instanceof Boolean && amount instanceof Number
                        && type instanceof String && code instanceof Number
                        && message instanceof String && source instanceof String) {
                    long longAmount = ((Number) amount).longValue();
                    long longCode = ((Number) code).longValue();
                    // Values are read as long first so an overflow can be detected. For example,
                    // 3000000000 exceeds 2147483647, and the reward is not forwarded.
                    if (longAmount >= Integer.MIN_VALUE && longAmount <= Integer.MAX_VALUE
                            && longCode >= Integer.MIN_VALUE && longCode <= Integer.MAX_VALUE) {
                        verifier.sendRewardEvent((Boolean) success, (int) longAmount,
                                (String) type, (int) longCode, (String) message,
                                (String) source, complete);
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
            complete.run();
            return;
        }
        try {
            routeCoreEvent(payload, event);
        } finally {
            // The finally block advances the queue even if routing throws.
            done.run();
        }
    }

    public final void routeCoreEvent(JSONObject payload, String event) {
        if (destroyed) {
            return;
        }
        if ("onCoreMediationStatusEvent".equals(event)) {
            CoreMediationEvents.onStatusEvent(payload);
            return;
        }
        // The three fallback capsule events share the same state fan-out.
        if ("onRewardFallbackCapsuleShow".equals(event)) {
            forwardRewardState(payload);
            return;
        }
        if ("onRewardFallbackCapsuleUpdate".equals(event)) {
            forwardRewardState(payload);
            return;
        }
        if ("onRewardFallbackCountdownComplete".equals(event)) {
            forwardRewardState(payload);
            return;
        }
        if ("onRewardFallbackProviderCloseEvaluated".equals(event)) {
            flushPending();
            return;
        }
        // closeReported limits this to the first onAdClose. With no target yet both branches run,
        // closing the local overlay and notifying owners with code 3.
        if ("onAdClose".equals(event) && !closeReported) {
            closeReported = true;
            if (targetPid <= 0 || targetPid == Process.myPid()) {
                CapsuleOverlayManager.INSTANCE.close(instanceKey);
            }
            if (targetPid <= 0 || targetPid != Process.myPid()) {
                CapsuleOwnerRecord record =
                        RewardCapsuleRegistry.INSTANCE.sessions.get(instanceKey);
                if (record != null) {
                    int selectedPid = record.selectedPid;
                    for (Object item : record.binders.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        // Only the selected remote process is notified once one is chosen.
                        if (selectedPid > 0 && ((Integer) entry.getKey()).intValue() != selectedPid) {
                            continue;
                        }
                        RewardCapsuleRegistry.notifyOwner(record, (IBinder) entry.getValue(), 3, null);
                    }
                }
            }
        }
    }

    // Multi-process coordination and helper callbacks

    public final void tryStartSession() {
        // Needs both resumed and backgrounded, in either order; whichever of markResumed or
        // markBackgrounded comes second starts the session, and started makes it one-time.
        if (destroyed || !resumed || !backgrounded || started) {
            return;
        }
        started = true;
        RewardCapsuleRegistry registry = RewardCapsuleRegistry.INSTANCE;
        if (!TextUtils.isEmpty(instanceKey)) {
            registry.sessions.put(instanceKey, new CapsuleOwnerRecord(registry, instanceKey, this));
        }
        // enterSent separately guarantees the resume event is sent at most once.
        if (!enterSent) {
            enterSent = true;
            JSONObject event = new JSONObject();
            try {
                event.put("kind", EXIT_GUARD_EVENT_KIND_RESUME);
                event.put("monotonic_ms", Math.max(0L, backgroundElapsedMs));
            } catch (Exception ignored) {
                return;
            }
            sendEvent(event, null);
        }
        // The activity comes from a weak reference and may be null here.
        CapsuleOverlayManager.INSTANCE.attach(appContext, instanceKey, (Activity) activityRef.get(), this);
        registry.publish(appContext, instanceKey);
    }

    public final void markBackgrounded() {
        backgrounded = true;
        // The timestamp is refreshed on every call, but it is sent only once, from the first
        // session start.
        backgroundElapsedMs = SystemClock.elapsedRealtime();
        tryStartSession();
    }

    public final void markResumed() {
        if (destroyed) {
            return;
        }
        resumed = true;
        tryStartSession();
    }

    /**
     * The first positive pid wins. With target 1234, pid 5678 returns false, while 1234 returns
     * true without repeating the fan-out.
     */
    public final boolean selectTargetPid(int pid) {
        if (destroyed || pid <= 0) {
            return false;
        }
        int current = targetPid;
        if (current > 0) {
            return current == pid;
        }
        targetPid = pid;
        RewardCapsuleRegistry registry = RewardCapsuleRegistry.INSTANCE;
        Context context = appContext == null ? null : appContext.getApplicationContext();
        if (context == null) {
            context = AppContextHolder.INSTANCE;
        }
        CapsuleOwnerRecord record = registry.sessions.get(instanceKey);
        if (context != null && record != null && pid > 0) {
            // Records the choice and tells every owner binder the pid, then broadcasts "select"
            // with target_pid.
            record.selectedPid = pid;
            for (Object item : record.binders.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                RewardCapsuleRegistry.sendTargetPid(record, (IBinder) entry.getValue(), pid);
            }
            Intent intent = RewardCapsuleRegistry.buildBroadcast(context, "select", record);
            intent.putExtra("target_pid", pid);
            try {
                context.sendBroadcast(intent);
            } catch (Throwable ignored) {
            }
        }
        // Another process owns the capsule, so the local overlay is detached.
        if (pid != Process.myPid()) {
            CapsuleOverlayManager.INSTANCE.detach(instanceKey);
        }
        return true;
    }

    public final boolean isTargetPid(int pid) {
        return !destroyed && pid > 0 && targetPid == pid;
    }

    public final void sendEvent(JSONObject event, Runnable afterResult) {
        // Without a live instance, afterResult is still scheduled, so waiters such as
        // requestExit's follow-up are not left hanging.
        CoreAdInstance runtime = currentRuntime();
        if (runtime == null) {
            postIfNotNull(afterResult);
            return;
        }
        runtime.module.postCallIntAsync(
                "ad_provider_reward_event_instance",
                new CallbackAdapter2(16, this, afterResult),
                new Object[]{Integer.valueOf(runtime.instanceId), event.toString()});
    }

    // Generic threading, validation, and lifecycle helpers

    public final CoreAdInstance currentRuntime() {
        CoreAdInstance runtime = (CoreAdInstance) runtimeRef.get();
        if (runtime != null) {
            boolean closed;
            // released is read under the instance's own lock. A cleared reference and a released
            // instance both give null.
            synchronized (runtime) {
                closed = runtime.released;
            }
            if (!closed) {
                return runtime;
            }
        }
        return null;
    }

    public final void runSerialized(Runnable action) {
        serialExecutor.enqueue(done -> {
            try {
                // A task skipped after release still calls done, so the queue keeps draining.
                if (!destroyed) {
                    action.run();
                }
            } finally {
                done.run();
            }
        });
    }

    public final void runOnMain(Runnable action) {
        // On the main thread the action runs inline, so callers see its effects before runOnMain
        // returns; off the main thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public final void runNow(Runnable action) {
        runOnMain(action);
    }

    public final void postDeferred(Runnable action, int delayMs) {
        postIfNotNull(action);
    }

    public final void postIfNotNull(Runnable action) {
        if (action == null) {
            return;
        }
        runOnMain(new CompletionRunnable(this, action, 0));
    }

    public final void runWhenReady(Runnable action) {
        runOnMain(new CompletionRunnable(this, action, 2));
    }

    public final void flushPending() {
        // No-op unless an exit request is waiting. State is cleared before the runnable runs, so
        // it may call requestExit again cleanly.
        if (!awaitingAck) {
            return;
        }
        awaitingAck = false;
        Runnable pending = pendingRunnable;
        pendingRunnable = null;
        if (pending != null) {
            pending.run();
        }
    }

    public final void reportFailure(String message) {
        // Failures from worker threads are moved onto the main thread.
        runOnMain(new TaskRunnable2(5, this, message));
    }

    public final void reportFailureNow(String message) {
        dismissProvider();
    }

    public final void forwardRewardState(JSONObject payload) {
        // Uses the same routing as onAdClose: the local overlay is updated when there is no target
        // or the target is this process, and owners when there is no target or the target is
        // remote.
        if (targetPid <= 0 || targetPid == Process.myPid()) {
            CapsuleOverlayManager.INSTANCE.updateState(payload, instanceKey);
        }
        if (targetPid <= 0 || targetPid != Process.myPid()) {
            CapsuleOwnerRecord record =
                    RewardCapsuleRegistry.INSTANCE.sessions.get(instanceKey);
            if (record != null) {
                // The latest state is stored on the record even when no binder matches.
                record.lastState = payload.toString();
                int selectedPid = record.selectedPid;
                for (Object item : record.binders.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    // Only the selected remote process is updated once one is chosen.
                    if (selectedPid > 0 && ((Integer) entry.getKey()).intValue() != selectedPid) {
                        continue;
                    }
                    RewardCapsuleRegistry.sendState(record, (IBinder) entry.getValue(), record.lastState);
                }
            }
        }
    }

}
