/*
 * Wraps one reward-video session and turns its lifecycle (show, click, close, reward verification,
 * destroy) into JSON event payloads keyed by track id, sent through RuntimeBridge, then acts on
 * the named command objects that come back. The constructor requires the session to be either
 * provider-hosted or core-hosted. That choice decides which event sink the session gets, and
 * whether show starts a RewardExitGuard and calls hostedSession.show or starts a
 * SelfRenderSession. dispatchCommand, runIfCommand and dispatchClick notify the volatile
 * rewardListener, schedule token timeouts and dismiss the guard or release resources. clickMarker
 * and closeRequested are shared by onShow, handleProviderClose, dispatchClick and closeCheckTask
 * under this object's monitor.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.internal.ionia.ModuleConfig;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.IoniaRequestConfig;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;
import com.tapsdk.tapad.internal.selfrender.ExitGuardConfig;
import com.tapsdk.tapad.internal.selfrender.SelfRenderSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 激励视频包装，多一份激励验证状态 */
public final class RewardAdWrapper extends AdSessionBase {
    /**
     * Handed to a core-hosted session as its event sink and to SelfRenderSession; releaseView
     * clears its owner.
     */
    public final AdEventSink eventSink;
    /**
     * Its handler runs every task posted here: off-thread entry points, token timeouts, the
     * delayed close check and reward callbacks after a failed send.
     */
    public final MainThreadPoster mainThread;
    public final AdapterHostedRewardSession hostedSession;
    public final AdapterNativeRewardSession nativeSession;
    /**
     * Created only by show for provider-hosted sessions; every dismissal path swaps it to null
     * before calling dismissProvider, so a later path finds null and skips the call.
     */
    public RewardExitGuard hostedPresenter;
    public SelfRenderSession selfRenderSession;
    public volatile DirichletRewardVideoAd.RewardAdInteractionListener rewardListener;
    /**
     * Read and written under this object's monitor; dispatchClick records clicks only while it is
     * non-null.
     */
    public IoniaRequestConfig clickMarker;
    /**
     * Set by the first provider close; later closes do not reschedule the check, and onShow starts
     * no marker once it is set.
     */
    public boolean closeRequested;
    /** After a provider close, a running click marker records no more clicks. */
    public final Runnable closeCheckTask = () -> { synchronized (this) { clickMarker = null; } };

    /**
     * Exactly one capability must be present: a session implementing neither interface, or both,
     * makes the two null tests equal and throws.
     */
    public RewardAdWrapper(AdapterRewardSession session) {
        super(session);
        MainThreadPoster poster = new MainThreadPoster();
        AdEventSink sink = new AdEventSink(this);
        AdapterAdEventSink adapterSink = sink;
        this.eventSink = sink;
        this.mainThread = poster;
        this.hostedSession = session instanceof AdapterHostedRewardSession ? (AdapterHostedRewardSession) session : null;
        this.nativeSession = session instanceof AdapterNativeRewardSession ? (AdapterNativeRewardSession) session : null;
        // Core-hosted sessions report to the AdEventSink; provider-hosted sessions report straight
        // to this wrapper.
        if ((hostedSession == null) == (nativeSession == null))
            throw new IllegalArgumentException("Reward session must expose exactly one presentation capability");
        ((AdapterRewardSession) session).setEventSink(nativeSession == null ? this : adapterSink);
    }

    // region 外部入口（转 main 线程 → postCommand → native）

    @Override
    public void runOnMainThread(Runnable action) {
        // On the main thread the action runs synchronously; otherwise it is queued behind tasks
        // already posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        mainThread.handler.post(action);
    }

    public void showOnMainThread(Activity activity) {
        Runnable showTask = () -> show(activity);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTask.run();
            return;
        }
        mainThread.handler.post(showTask);
    }

    /**
     * Steps run in a fixed order: destroyed check, admission, start event, exit guard, tracking
     * fact 23, then presentation by the hosting side.
     */
    public void show(Activity activity) {
        // A destroyed wrapper is rejected with -9355 before any admission slot is claimed.
        if (destroyed.get()) {
            MediationShowAdmissionBridge.reportShowRejection(this, null, "fullscreen", -9355);
            notifyShowError(-9355, "show_rejected:-9355");
            return;
        }
        boolean canShow = hasValidState();
        // Only a return of 1 admits the show; any other value becomes the listener's error code,
        // e.g. -2 gives the message show_rejected:-2.
        int admission = MediationShowAdmissionBridge.claimSlot(
                this,
                1,
                SurfaceKindResolver.resolve(activity, false),
                canShow
        );
        // Called with the admission value on every path past the destroyed check, including the
        // admitted value 1.
        MediationShowAdmissionBridge.reportShowRejection(
                this,
                null,
                "fullscreen",
                admission
        );
        if (admission != 1) {
            notifyShowError(admission, "show_rejected:" + admission);
            return;
        }
        if (nativeSession == null && hostedSession == null) {
            notifyShowError(-1, "Reward session has no presentation capability");
            return;
        }
        // The start event tells the runtime the callback contract and which side presents the ad,
        // and it is posted before any guard or render session exists.
        JSONObject payload = buildEventPayload("start");
        try {
            payload.put("callback_contract", "reward_settlement_v1");
            payload.put("presentation", hostedSession != null ? "provider_hosted" : "core_hosted");
        } catch (Exception ignore) { rewardListener = null; releaseResources(); return; }
        postCommand(payload, null);
        Map<?, ?> metadata = nativeSession == null ? null : nativeSession.getMetadata();
        // adn_extra_info comes from core-hosted metadata only; provider-hosted sessions pass null.
        ExitGuardConfig renderContext = new ExitGuardConfig(
                adId(),
                getTrackId(),
                metadata == null ? null : metadata.get("adn_extra_info"));
        // The guard is stored before hostedSession.show, so dispatchShow, onClick and
        // scheduleCloseCheck can find it.
        if (hostedSession != null) { RewardExitGuard guard = new RewardExitGuard(activity, renderContext, this); guard.validateAndStart(); hostedPresenter = guard; }
        MediationRuntimeBridge.reportFacts(23, NoticeReporter.buildTrackingMap(this, 0, "", activity, null));
        if (nativeSession != null) {
            SelfRenderSession renderSession = new SelfRenderSession(activity, eventSink, this, renderContext);
            renderSession.start();
            selfRenderSession = renderSession;
        } else {
            NoticeReporter.reportActivityEvent(this, activity);
            hostedSession.show(activity);
        }
    }

    /**
     * Reads the listener once; nothing happens when it is null, and anything the listener throws
     * is swallowed.
     */
    public void notifyShowError(int code, String message) {
        DirichletRewardVideoAd.RewardAdInteractionListener l = rewardListener;
        if (l == null) return;
        try { invokeShowError(l, code, message); } catch (Throwable ignore) {}
    }

    @Override
    public void onShow(View host) {
        // A click marker starts only for provider-hosted sessions, only if none is running and no
        // close was requested, only while Ionia playback is enabled and active with click markers
        // enabled, and only with non-empty track and ad ids.
        if (hostedSession != null) {
            synchronized (this) {
                if (!closeRequested && clickMarker == null) {
                    IoniaManager controller = IoniaManager.INSTANCE;
                    if (controller.playbackEnabled && controller.isActive()) {
                        ModuleConfig config = controller.moduleConfig;
                        if (config != null && config.enabled && config.clickMarkerEnabled) {
                            String trackId = getTrackId();
                            String adId = adId();
                            if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(adId)) {
                                (clickMarker = new IoniaRequestConfig(0L, trackId, adId)).start();
                            }
                        }
                    }
                }
            }
        }
        // The listener's onAdShow waits for the runtime's answer instead of firing at once.
        postShowCommand(() -> dispatchShow(host));
    }

    public void postShowCommand(Runnable onShown) {
        JSONObject payload = buildEventPayload("show");
        // dispatchShow runs only if the runtime answers with an onAdShow command carrying a
        // payload and the wrapper is not destroyed by then.
        RuntimeBridge.dispatch(payload, result -> runIfCommand("onAdShow", onShown, result));
    }

    @Override
    public boolean isProviderHosted() { return hostedSession != null; }
    @Override
    public void onClick(View host) {
        // The exit guard is told about the click before the click event is dispatched; the
        // runtime's answer decides whether it counts as a marker click or an ad click.
        RewardExitGuard presenter = hostedPresenter;
        if (presenter != null) presenter.postMainTask();
        JSONObject payload = buildEventPayload("click");
        RuntimeBridge.dispatch(payload, result -> dispatchClick(host, result));
    }
    @Override
    public void onCreativeClick(View host) { onClick(host); }
    @Override
    public void onClose() {
        // Moved to the main thread because handleProviderClose posts to the main handler and
        // changes close state.
        Runnable closeTask = this::handleProviderClose;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            closeTask.run();
            return;
        }
        mainThread.handler.post(closeTask);
    }

    public void handleProviderClose() {
        // Core-hosted sessions close directly, with no click-marker grace period.
        if (hostedSession == null) { closeAd(); return; }
        WindowWatchManager.INSTANCE.runOnMainThread(this);
        synchronized (this) {
            if (!closeRequested) {
                closeRequested = true;
                // Clicks within the next 500 ms are still recorded; after that closeCheckTask
                // clears the marker. A second close posts provider_close again but schedules
                // nothing.
                if (clickMarker != null) mainThread.handler.postDelayed(closeCheckTask, Math.max(0L, 500L));
            }
        }
        postCommand(buildEventPayload("provider_close"), null);
    }

    public void closeAd() {
        postCommand(buildEventPayload("close"), null);
    }

    @Override
    public void destroy() {
        postCommand(buildEventPayload("destroy"), null);
    }

    @Override
    public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName,
                               int errorCode, String errorMsg) { sendRewardEvent(isRewardValid, rewardAmount, rewardName, errorCode, errorMsg, "", null); }

    public void sendRewardEvent(
            boolean success, int amount, String name, int code, String message, String rewardSource, Runnable callback
    ) {
        // Null name, message or source become empty strings in the payload.
        try { postCommand(buildEventPayload("reward").put("success", success).put("amount", amount)
                .put("name", name == null ? "" : name).put("code", code).put("message", message == null ? "" : message)
                .put("reward_source", rewardSource == null ? "" : rewardSource), callback); }
        catch (Throwable t) {
            // If building or sending the payload throws, the callback still runs, on the main
            // thread, so the caller is still called back.
            if (callback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) callback.run();
                else mainThread.handler.post(callback);
            }
        }
    }

    @Override
    public void onRewardVerificationObserved(Map<String, Object> ext) {
        String trackId = getTrackId();
        // Skipped when ext is null or no track id exists; ext is copied so the caller's map is not
        // modified by the added ad_track_id.
        if (ext == null || trackId == null || trackId.isEmpty()) return;
        Map<String, Object> params = new HashMap<>(ext);
        params.put("ad_track_id", trackId);
        MediationRuntimeBridge.reportFacts(81, params);
    }

    /** track_id 依次取 extras、trackId、adId，都为空时用对象哈希兜底 */
    public static byte[] buildTrackPayload(RewardAdWrapper owner) {
        // Example: no track_id extra, null getTrackId and adId "a1" give "a1"; all empty gives
        // "reward-" plus the hex identity hash.
        Object trackObject = owner.extras().get("track_id");
        String trackId = trackObject instanceof String ? (String) trackObject : "";
        if (trackId.isEmpty()) trackId = owner.getTrackId() == null ? "" : owner.getTrackId();
        if (trackId.isEmpty()) trackId = owner.adId() == null ? "" : owner.adId();
        if (trackId.isEmpty()) trackId = "reward-" + Integer.toHexString(System.identityHashCode(owner));
        // getNativeSession throws IllegalStateException for provider-hosted sessions, so only
        // core-hosted wrappers can build this payload.
        return RuntimeBridge.encodePayload("reward", trackId, owner.getNativeSession(), 0L);
    }

    public AdapterNativeRewardSession getNativeSession() {
        if (nativeSession == null) throw new IllegalStateException("Reward session is not Core-hosted");
        return nativeSession;
    }

    // endregion

    // region native 命令消费

    public JSONObject buildEventPayload(String event) {
        // Every event payload carries these two keys, e.g. "click" with track "t" gives
        // {"track_id":"t","event":"click"}; a failing put leaves a partial object rather than
        // throwing.
        JSONObject p = new JSONObject();
        try {
            String trackId = getTrackId();
            p.put("track_id", trackId == null ? "" : trackId);
            p.put("event", event == null ? "" : event);
        } catch (Throwable ignore) {}
        return p;
    }

    public void postCommand(JSONObject command, Runnable callback) {
        RuntimeBridge.dispatch(command, new CommandCallback(this, callback));
    }

    public void dispatchCommand(JSONObject command) {
        if (command == null) return;
        // Commands without an object payload are ignored, including batch entries that are not
        // objects.
        JSONObject payload = command.optJSONObject("payload"); if (payload == null) return;
        switch (command.optString("name", "")) {
            case "rewardCallbackBatch": JSONArray commands = payload.optJSONArray("commands"); if (commands == null) break;
                // Batch entries are handled recursively in array order, so nested batches also
                // work.
                for (int i = 0; i < commands.length(); i++) dispatchCommand(commands.optJSONObject(i)); break;
            case "onRewardVerify": handleRewardVerify(command); break;
            case "awaitRewardClose": scheduleTokenTimeout(payload, "delay_ms", "close_timeout"); break;
            case "awaitExitGuardClose": scheduleTokenTimeout(payload, "delay_ms", "exit_guard_timeout"); break;
            case "evaluateProviderClose": scheduleCloseCheck(); break;
            // preserve_exit_guard keeps the guard alive after the listener hears onAdClose;
            // otherwise the guard is dismissed.
            case "onAdClose": markClosed(); DirichletRewardVideoAd.RewardAdInteractionListener closeListener = rewardListener; if (closeListener != null) try { closeListener.onAdClose(); } catch (Throwable ignore) {} if (!payload.optBoolean("preserve_exit_guard", false)) { RewardExitGuard guard = hostedPresenter; hostedPresenter = null; if (guard != null) guard.dismissProvider(); } break;
            case "disposeRewardExitGuard": {
                RewardExitGuard guard = hostedPresenter;
                hostedPresenter = null;
                if (guard != null) guard.dismissProvider();
                break;
            }
            case "disposeRewardResources":
                if (!payload.optBoolean("preserve_exit_guard", false)) {
                    RewardExitGuard guard = hostedPresenter;
                    hostedPresenter = null;
                    if (guard != null) guard.dismissProvider();
                }
                // Either preserve flag keeps the listener and resources and schedules
                // destroy_timeout after retention_ms; e.g. preserve_callbacks true with
                // preserve_exit_guard false dismisses the guard but keeps the listener.
                if (payload.optBoolean("preserve_callbacks", false) || payload.optBoolean("preserve_exit_guard", false)) {
                    scheduleTokenTimeout(payload, "retention_ms", "destroy_timeout");
                    break;
                }
                rewardListener = null;
                releaseResources();
                break;
            case "disposeRewardSession":
                rewardListener = null;
                releaseResources();
                break;
            default:
                break;
        }
    }

    /** 按 payload 中的延时与 token 定时回报超时事件 */
    public void scheduleTokenTimeout(JSONObject payload, String delayKey, String eventName) {
        Object delayObj = payload.opt(delayKey);
        Object tokenObj = payload.opt("token");
        if (delayObj instanceof Number && tokenObj instanceof Number) {
            long delay = ((Number) delayObj).longValue();
            long token = ((Number) tokenObj).longValue();
            if (delay >= 0 && token > 0) mainThread.handler.postDelayed(() -> sendTokenEvent(eventName, token), delay);
        }
    }

    public void sendTokenEvent(String name, long token) {
        JSONObject payload = buildEventPayload(name);
        try { payload.put("token", token); } catch (Exception ignore) { return; }
        postCommand(payload, null);
    }

    /**
     * With a guard present the close is deferred until the guard allows it; without one it runs at
     * once.
     */
    public void scheduleCloseCheck() {
        Runnable check = this::closeAd;
        RewardExitGuard presenter = hostedPresenter;
        if (presenter != null) presenter.runWhenReady(check);
        else check.run();
    }

    /**
     * Null-safe for the command but not for name; the payload must be a JSON object, not just
     * present.
     */
    public static boolean isCommandFor(JSONObject command, String name) {
        return command != null && name.equals(command.optString("name", ""))
                && command.optJSONObject("payload") != null;
    }

    public void runIfCommand(String name, Runnable action, JSONObject command) {
        // Destroyed state is checked when the answer arrives, not when the event was sent.
        if (!destroyed.get() && isCommandFor(command, name)) action.run();
    }

    public void dispatchClick(View host, JSONObject command) {
        if (destroyed.get()) return;
        // A marker command records one click only while the marker is running; after
        // closeCheckTask clears it, the click is dropped.
        if (isCommandFor(command, "recordIoniaClickMarker")) {
            synchronized (this) {
                IoniaRequestConfig marker = clickMarker;
                if (marker == null) return;
                marker.recordClick(1);
            }
            return;
        }
        // Any other command name leaves the click unreported to the base class and listener.
        if (isCommandFor(command, "onAdClick")) {
            super.onClick(host);
            DirichletRewardVideoAd.RewardAdInteractionListener listener = rewardListener;
            if (listener != null) try { listener.onAdClick(); } catch (Throwable ignore) {}
        }
    }

    public void dispatchShow(View impressionView) {
        // Base impression handling runs first, then the guard is marked resumed, then the listener
        // is told.
        super.onShow(impressionView);
        RewardExitGuard presenter = hostedPresenter;
        if (presenter != null) presenter.markResumed();
        DirichletRewardVideoAd.RewardAdInteractionListener listener = rewardListener;
        if (listener != null) try { listener.onAdShow(); } catch (Throwable ignore) {}
    }

    public void handleRewardVerify(JSONObject command) {
        if (!isCommandFor(command, "onRewardVerify")) return;
        JSONObject verifyPayload = command.optJSONObject("payload");
        Object isVerify = verifyPayload == null ? null : verifyPayload.opt("success");
        Object rewardAmount = verifyPayload == null ? null : verifyPayload.opt("amount");
        Object rewardName = verifyPayload == null ? null : verifyPayload.opt("name");
        Object code = verifyPayload == null ? null : verifyPayload.opt("code");
        Object msg = verifyPayload == null ? null : verifyPayload.opt("message");
        Object rewardSourceObj = verifyPayload == null ? null : verifyPayload.opt("reward_source");
        Object submitObj = command.opt("submit_reward_verification");
        // All six payload fields and the top-level submit_reward_verification flag must have the
        // exact types, or the whole verification is dropped.
        if (!(isVerify instanceof Boolean && rewardAmount instanceof Number && rewardName instanceof String && code instanceof Number && msg instanceof String && rewardSourceObj instanceof String && submitObj instanceof Boolean)) return;
        long longAmount = ((Number) rewardAmount).longValue(), longCode = ((Number) code).longValue();
        // Amount and code must fit in an int; e.g. amount 3000000000 drops the verification
        // instead of wrapping to a negative value.
        if (longAmount < Integer.MIN_VALUE || longAmount > Integer.MAX_VALUE || longCode < Integer.MIN_VALUE || longCode > Integer.MAX_VALUE) return;
        Boolean verified = (Boolean) isVerify;
        boolean success = verified;
        int amount = (int) longAmount, errorCode = (int) longCode;
        String name = (String) rewardName, message = (String) msg, rewardSource = (String) rewardSourceObj;
        Map<String, Object> params = NoticeReporter.buildTrackingMap(this, errorCode, message, (Activity) null, (View) null);
        params.put("reward_amount", amount);
        params.put("reward_name", name);
        params.put("reward_verify", verified);
        if (!TextUtils.isEmpty(rewardSource)) params.put("reward_source", rewardSource);
        // Fact 28 is reported before the optional event 9 and before the listener, whether or not
        // the reward is valid.
        MediationRuntimeBridge.reportFacts(28, params);
        if ((Boolean) submitObj) {
            String trackId = getTrackId();
            try {
                MediationRuntimeBridge.dispatchEvent(9, new JSONObject().put("track_id", trackId == null ? "" : trackId));
            } catch (Throwable ignore) {}
        }
        DirichletRewardVideoAd.RewardAdInteractionListener l = rewardListener;
        if (l != null) try { invokeRewardVerify(l, success, amount, name, errorCode, message); } catch (Throwable ignore) {}
    }

    /**
     * Separate from the call site so any exception reaches that site's catch.
     */
    public static void invokeRewardVerify(
            DirichletRewardVideoAd.RewardAdInteractionListener listener, boolean success, int amount, String name, int code, String message
    ) {
        listener.onRewardVerify(success, amount, name, code, message);
    }

    public static void invokeShowError(
            DirichletRewardVideoAd.RewardAdInteractionListener listener,
            int code,
            String message
    ) {
        listener.onAdShowError(code, message);
    }

    @Override
    public void releaseView() {
        // Each field is nulled before its release call, so a repeated releaseView finds nothing
        // left to dismiss or release.
        eventSink.owner = null;
        RewardExitGuard guard = hostedPresenter;
        hostedPresenter = null;
        if (guard != null) guard.dismissProvider();
        SelfRenderSession renderSession = selfRenderSession;
        selfRenderSession = null;
        if (renderSession != null) renderSession.release();
    }

    // endregion
}
