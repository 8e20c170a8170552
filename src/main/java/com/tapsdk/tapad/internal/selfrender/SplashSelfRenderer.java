/*
 * Renders a splash ad through a core runtime module and can switch to a local SplashAdView
 * fallback. start checks the host Activity and the runtime before handing a CoreModuleLoadTask to
 * the runtime. validateModule checks the required exports, and prepareInstance creates a
 * CoreAdInstance and loads the ad into it. presentSplash then puts a fresh container into the host
 * group, registers it as a surface and asks the module to present it. Provider events reach the
 * module through sendProviderEvent and are held in pendingEvents while bindProvider runs; host
 * events come back through onHostEvent and become SplashAd callbacks. showFallback runs at most
 * once (fallbackStarted) and destroy at most once (destroyed); both release the core instance, and
 * providerReleased gives the host release event and destroy a single shared provider teardown.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.NoticeReporter;
import com.tapsdk.tapad.group.ads.SplashAd;
import com.tapsdk.tapad.group.ads.SplashAdSession;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;
import com.tapsdk.tapad.internal.CoreModuleLoadTask;
import com.tapsdk.tapad.internal.SplashAdView;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.CoreMediationEvents;
import com.tapsdk.tapad.internal.runtime.CoreRuntimeChecker;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SplashHostCallbacks;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallResultHandler;
import unnamed.CallbackRouter;
import unnamed.CallbackRunnable2;
import unnamed.CallbackTask2;
import unnamed.RuntimeTask;
import unnamed.SessionClickBridge;
import unnamed.StringConcat;
import unnamed.TriggerCallback;

public final class SplashSelfRenderer implements PluginHandle, SplashHostCallbacks, ProviderEventSink {
    /**
     * Held weakly so the renderer never keeps the host group alive; each read is null-checked, and
     * a missing group means a failure or no fallback container.
     */
    public final WeakReference containerRef;
    /**
     * Held weakly like the container; each use first checks for null, isFinishing and isDestroyed.
     */
    public final WeakReference activityRef;
    /**
     * Used to move start, onProviderEvent and showFallback onto the main thread when they are
     * called from another thread, and to post the post-load task from prepareInstance.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;
    public final SplashAdSession session;
    public final SplashAd splashAd;
    public final RewardSurfaceController surfaceController;
    public final SplashRequest request;
    public final String fallbackPayload;
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicBoolean providerReleased = new AtomicBoolean(false);
    /**
     * Provider events held back while isPluginAvailable is true; enqueueOrDispatch caps it at 64,
     * bindProvider drains or clears it, and destroy clears it.
     */
    public final ArrayDeque pendingEvents = new ArrayDeque<>();
    /**
     * Starts as an empty weak reference, so get() yields null until prepareInstance stores the
     * instance; showFallback and destroy reset it to empty when they release the instance.
     */
    public WeakReference submissionRef = new WeakReference<>(null);
    public FrameLayout container;
    /**
     * -1 means no registered surface; showFallback and destroy act on it only when it is positive
     * and then set it back to -1.
     */
    public int surfaceId = -1;
    public View interactionView;
    public SplashAdView fallbackView;
    /**
     * True only while bindProvider is inside session.bind, so events raised during bind are queued
     * instead of sent; enqueueOrDispatch also clears it on overflow.
     */
    public boolean isPluginAvailable;
    /**
     * Set after the first successful bind, so the type-1 provider event is sent once even if
     * bindProvider runs again.
     */
    public boolean isAdBound;
    /**
     * Guards onRenderSuccess so repeated onSplashRenderSuccess host events report only once.
     */
    public boolean isEffectVisible;
    /**
     * Guards onShow so repeated onAdShow host events report only once.
     */
    public boolean showReported;
    /**
     * Set by onAdTimeOver; onAdClose then skips splashAd.onClose but still destroys.
     */
    public boolean timeOver;
    /**
     * Holds nulls until bindProvider supplies the real state; click reporting and trigger matching
     * read its targets.
     */
    public AttributionState attributionState = new AttributionState(null, null, null);
    /**
     * Once set, further showFallback calls and every onProviderEvent call are ignored.
     */
    public boolean fallbackStarted;

    /**
     * A null Activity leaves appContext null, which makes start report a render failure instead of
     * loading the core. A null fallback payload is stored as an empty string, so the fallback view
     * is given a non-null payload.
     */
    public SplashSelfRenderer(ViewGroup group, Activity activity, SplashAdSession session, SplashAd splashAd, SplashRequest request, String fallbackPayload) {
        this.containerRef = new WeakReference(group);
        this.activityRef = new WeakReference(activity);
        this.appContext = activity == null ? null : activity.getApplicationContext();
        this.session = session;
        this.splashAd = splashAd;
        // The controller receives this renderer and a click bridge over the session; its destroy
        // runs once, through the providerReleased guard.
        this.surfaceController = new RewardSurfaceController(this, false, new SessionClickBridge(session, 25));
        this.request = request;
        this.fallbackPayload = fallbackPayload == null ? "" : fallbackPayload;
    }

    public final void onModuleReady(DirichletRuntime runtime, WasmModule module) {
        this.prepareInstance(runtime, module);
    }

    /**
     * Checks the four export names in order, and the first missing one is named in the fallback
     * message. When all four are present, follow-up work is posted to the runtime worker, and a
     * refused post also leads to the fallback. Does nothing once destroyed.
     */
    public final void validateModule(DirichletRuntime runtime, WasmModule module) {
        if (!this.destroyed.get()) {
            String[] exports = new String[]{"ad_load_normalized_splash_instance", "ad_provider_splash_event_instance", "ad_present_splash_instance_v2", "ad_render_splash"};
            for (int i = 0; i < exports.length; i++) {
                String export = exports[i];
                if (!module.hasFunction(export)) {
                    this.showFallback("Core Splash provider export is unavailable: " + export);
                    return;
                }
            }
            // A false return means the task was not queued on the worker.
            if (!runtime.postToWorker(new RuntimeTask(this, runtime, module, 20))) {
                this.showFallback("Core runtime queue is unavailable");
            }
        }
    }

    /**
     * Re-posts itself when called off the main thread, so the checks and view work below run on
     * the main thread. When every dependency is present and the Activity is alive, it checks core
     * availability and readiness, falling back if either fails, and otherwise hands a
     * CoreModuleLoadTask to the runtime.
     */
    public final void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new CallbackTask2(this, 9));
        } else if (!this.destroyed.get()) {
            if (this.appContext != null
                    && this.session != null
                    && this.splashAd != null
                    && this.request != null
                    && this.containerRef.get() != null) {
                Activity activity = (Activity) this.activityRef.get();
                if (activity != null
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    if (!CoreRuntimeChecker.getInstance().isAvailable(this.appContext)) {
                        this.showFallback("Core runtime is unavailable");
                        return;
                    }

                    DirichletRuntime runtime = DirichletRuntime.getInstance();
                    if (!runtime.isCoreReady()) {
                        this.showFallback("Core runtime is unavailable");
                        return;
                    }

                    runtime.runSafely(new CoreModuleLoadTask(new ModuleLoadCallback(this, runtime)));
                    return;
                }
            }

            // A null dependency or a dead Activity skips the fallback entirely: the ad reports a
            // LOAD_FAILED render failure, closes, and the renderer is destroyed.
            if (!this.destroyed.get()) {
                this.splashAd
                        .onRenderFailure(
                                this.container,
                                ErrorCodeEnum.LOAD_FAILED.getCode(),
                                "Splash container Activity is unavailable");
                this.splashAd.onClose();
                this.destroy();
            }
        }
    }

    /**
     * Drops the event silently when the weak instance is gone or released, or when the event is
     * null. The released flag is read under the instance's monitor, so a release made on another
     * thread is seen. Otherwise the instance id and the event payload go to the core
     * asynchronously.
     */
    public final void sendProviderEvent(ProviderEvent event) {
        CoreAdInstance submission = (CoreAdInstance) this.submissionRef.get();
        if (submission != null) {
            boolean released;
            synchronized (submission) {
                released = submission.released;
            }

            if (released) {
                submission = null;
            }
        }

        if (submission != null && event != null) {
            submission.module.postCallIntAsync("ad_provider_splash_event_instance", new CallResultHandler(this, 1), new Object[]{Integer.valueOf(submission.instanceId), event.toPayload()});
        }
    }

    public final void onInstanceReady(DirichletRuntime runtime, CoreAdInstance submission) {
        this.presentSplash(runtime, submission);
    }

    /**
     * Throws IllegalStateException at once if the Activity is gone. On any failure during bind,
     * the queue is dropped, a type-2 event carrying code -1 and the error message is sent, and the
     * original Throwable is rethrown unchanged.
     */
    public final void bindProvider(FrameLayout layout, View interactionView, AttributionState attributionState, ProviderAttributionSlots slots) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new IllegalStateException("Splash Activity is unavailable during bind");
        }
        // Provider events raised while binding are queued and delivered afterwards.
        this.isPluginAvailable = true;
        try {
            this.surfaceController.attachWindow(activity, layout);
            this.interactionView = interactionView;
            this.attributionState = attributionState;
            this.session.bind(activity, layout, interactionView, attributionState, slots, this);
            if (!this.isAdBound) {
                this.isAdBound = true;
                // Sent directly rather than through enqueueOrDispatch, so it goes out before the
                // queued events are drained.
                this.sendProviderEvent(ProviderEvent.create(1, 0));
            }
            // Clearing the flag before draining makes events raised during the drain go out
            // directly instead of being re-queued.
            this.isPluginAvailable = false;
            while (!this.pendingEvents.isEmpty() && !this.destroyed.get()) {
                this.sendProviderEvent((ProviderEvent) this.pendingEvents.removeFirst());
            }
        } catch (Throwable e) {
            this.isPluginAvailable = false;
            this.pendingEvents.clear();
            this.sendProviderEvent(ProviderEvent.create(2, -1, e.getMessage()));
            // sneakyThrow rethrows the caught Throwable as it is, checked types included, instead
            // of wrapping it.
            throw sneakyThrow(e);
        }
    }

    /**
     * A JSONException thrown here is caught by prepareInstance and becomes a fallback.
     * wall_time_ms is taken when the method is called, and request must be non-null, which start
     * checks.
     */
    public final JSONObject buildRequestMetadata() throws JSONException {
        SplashRequest request = this.request;
        return new JSONObject()
                .put("request_id", request.requestId)
                .put("track_id", request.trackId)
                .put(
                        "wall_time_ms",
                        System.currentTimeMillis())
                .put("native_self_render", true)
                .put("decision_tags", new JSONArray(request.decisionTags));
    }

    /**
     * Ends silently, with no fallback, if the renderer is destroyed or the instance is already
     * released. The first try swaps the host group's children for a full-size container and
     * reports the Activity event. The second try registers the surface with the host API and
     * SurfaceRegistry and posts the present call. A throw in either try, or a surface id of zero
     * or below, leads to showFallback, which can then reuse this container.
     */
    public final void presentSplash(DirichletRuntime runtime, CoreAdInstance submission) {
        if (!this.destroyed.get()) {
            boolean released;
            synchronized (submission) {
                released = submission.released;
            }

            if (!released) {
                ViewGroup group = (ViewGroup) this.containerRef.get();
                Activity activity = (Activity) this.activityRef.get();
                if (group != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    int instanceId;
                    WasmModule module;
                    HostAPIImpl hostApi;
                    try {
                        this.container = new DirichletAdNativeContainer(group.getContext());
                        // Removes whatever the host had placed in the group, so the new container
                        // fills it alone.
                        group.removeAllViews();
                        group.addView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        NoticeReporter.reportActivityEvent(this.splashAd, activity);
                        instanceId = submission.instanceId;
                        module = submission.module;
                        hostApi = runtime.hostApi;
                    } catch (Throwable e) {
                        this.showFallback("Provider Splash presentation could not start");
                        return;
                    }

                    try {
                        if (hostApi != null) {
                            hostApi.registerAdSurface(instanceId, module, this, this, activity);
                        }

                        this.surfaceId = SurfaceRegistry.register(this.container, 3);
                        if (this.surfaceId <= 0) {
                            throw new IllegalStateException("Inline Splash host registration failed");
                        }
                        // Passes the instance id, the registered surface id and the resolved
                        // surface kind; on success the method returns before the fallback below.
                        submission.module.postCallIntAsync("ad_present_splash_instance_v2", new CallResultHandler(this, 0), new Object[]{Integer.valueOf(submission.instanceId), Integer.valueOf(this.surfaceId), Integer.valueOf(SurfaceKindResolver.resolve(this.container))});
                        return;
                    } catch (Throwable e) {
                    }
                    // Reached only when registration or the present call threw, including a
                    // surface id of zero or below.
                    this.showFallback("Provider Splash presentation could not start");
                } else {
                    this.showFallback("Splash container ended before present");
                }
            }
        }
    }

    /**
     * Creates the core instance, keeps it through a weak reference, registers it with the runtime,
     * then calls the load export synchronously with the instance id, the encoded ad and the
     * request metadata. Only a result of exactly 1 continues, by posting a task to the main
     * thread; any other result, e.g. 0 or -3, becomes a fallback message that carries the code.
     * Any Throwable also falls back.
     */
    public final void prepareInstance(DirichletRuntime runtime, WasmModule module) {
        try {
            WeakReference reference = CoreAdInstance.create(module, new CallbackRouter(this, 10));
            CoreAdInstance submission = (CoreAdInstance) reference.get();
            if (submission != null && !this.destroyed.get()) {
                this.submissionRef = reference;
                runtime.registerAdSurface(submission.instanceId, module, this, this);
                int result =
                        module.postCallIntSync(
                                "ad_load_normalized_splash_instance",
                                Integer.valueOf(submission.instanceId),
                                SplashAd.encode(this.session.ad),
                                this.buildRequestMetadata().toString());
                if (result == 1) {
                    this.mainHandler.post(
                            new RuntimeTask(
                                    this,
                                    runtime,
                                    submission,
                                    18));
                } else {
                    this.showFallback(
                            "Core rejected normalized Splash: "
                                    + result);
                }
            } else {
                // Reached when creation failed or the renderer was destroyed in the meantime; a
                // created instance is released instead of being kept.
                if (submission != null) {
                    submission.release();
                }

                this.showFallback("Core Splash instance could not be created");
            }
        } catch (Throwable e) {
            this.showFallback("Core Splash preparation failed");
        }
    }

    @Override
    public final void onProviderEvent(ProviderEvent event) {
        // Ignores null events, and every event after destroy or after the fallback has started.
        if (event != null
                && !this.destroyed.get()
                && !this.fallbackStarted) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                this.mainHandler.post(new CallbackRunnable2(12, this, event));
            } else {
                // A non-null view on the event replaces interactionView, which later show and
                // click reporting use.
                View view = event.view;
                if (view != null) {
                    this.interactionView = view;
                }

                // A type-4 event is expanded into up to three events: a fresh type-4 event
                // carrying only the view, then type 26 with the resolved slot when positive, then
                // type 25 with the controller's request id when positive. If enqueueOrDispatch
                // reports an overflow at any step, the remaining events are not sent.
                if (event.type == 4) {
                    int slot = AttributionState.resolveSlot(view, this.attributionState, 6100, 6108);
                    int requestId = this.surfaceController.nextRequestId(slot);
                    View eventView = event.view;
                    if (!this.enqueueOrDispatch(new ProviderEvent(4, 0, 0L, 0L, 0L, "", "", "", 0, eventView))) {
                        return;
                    }

                    if (slot > 0
                            && !this.enqueueOrDispatch(ProviderEvent.create(26, slot))) {
                        return;
                    }

                    if (requestId > 0) {
                        this.enqueueOrDispatch(ProviderEvent.create(25, requestId));
                    }
                } else {
                    this.enqueueOrDispatch(event);
                }
            }
        }
    }

    /**
     * The release event is handled even after destroy, and its teardown shares the
     * providerReleased flag with destroy, so it runs at most once. Every other event is ignored
     * once destroyed. A null payload or one that is not valid JSON is treated as an empty object,
     * so missing fields take their opt defaults.
     */
    @Override
    public final void onHostEvent(String event, String payload) {
        if ("onProviderSplashRelease".equals(event)) {
            if (this.providerReleased.compareAndSet(false, true)) {
                this.surfaceController.destroy();
                SplashAdSession session = this.session;
                session.listener = null;
                session.ad.nativeAd.setEventSink(null);
                SplashAd ad = session.ad;
                AdapterNativeSplashBinding binding = ad.binding;
                if (binding != null) {
                    binding.release();
                    ad.binding = null;
                }
                ad.nativeAd.destroy();
            }
        } else if (!this.destroyed.get()) {
            if ("onProviderSplashClickRequest".equals(event)) {
                JSONObject request;

                try {
                    request = new JSONObject(payload == null ? "{}" : payload);
                } catch (Exception e) {
                    request = new JSONObject();
                }

                // With an empty or malformed payload the trigger is 0, so the click is reported
                // directly instead of through runClickTrigger.
                int trigger = request.optInt("trigger", 0);
                if (trigger > 0) {
                    // The interaction id and source type default to 0 when absent, in both
                    // branches.
                    this.surfaceController.runClickTrigger(new TriggerCallback(this, trigger), request.optInt("interaction_id", 0), request.optInt("source_type", 0));
                } else {
                    this.surfaceController.reportClick(request.optInt("interaction_id", 0), request.optInt("source_type", 0), this.interactionView, this.attributionState.getTargets());
                }
            } else {
                JSONObject data;
                try {
                    data = new JSONObject(payload == null ? "{}" : payload);
                } catch (Exception e) {
                    data = new JSONObject();
                }

                if ("onCoreMediationStatusEvent".equals(event)) {
                    CoreMediationEvents.handle(data);
                } else {
                    // Event names not listed fall out of the switch and are ignored.
                    switch (event) {
                        case "onError":
                        case "onCoreRuntimeFatal":
                            // Core errors start the fallback instead of closing the ad, using the
                            // core message, or the event name when no message is given.
                            this.showFallback(data.optString("message", event));
                            return;
                        case "onProviderDownloadStart":
                            this.splashAd.onDownloadStart(data.optLong("app_size"), data.optString("app_name"), data.optString("file_name"));
                            return;
                        case "onProviderDownloadPause":
                            this.splashAd.onDownloadPause(data.optLong("app_size"), data.optLong("total_bytes"), data.optLong("current_bytes"), data.optString("app_name"), data.optString("file_name"));
                            return;
                        case "onProviderDownloadComplete":
                            this.splashAd.onDownloadComplete(data.optLong("app_size"), data.optLong("total_bytes"), data.optString("app_name"), data.optString("file_name"));
                            return;
                        case "onProviderDownloadError":
                            // A download error is only reported through MediationRuntimeBridge; no
                            // SplashAd callback runs, and the argument field defaults to -1.
                            MediationRuntimeBridge.reportFacts(41, NoticeReporter.buildDownloadMap(this.splashAd, data.optLong("app_size"), data.optLong("total_bytes"), data.optLong("current_bytes"), data.optString("app_name"), data.optString("file_name"), data.optInt("argument", -1), data.optString("message")));
                            return;
                        case "onProviderInstalled":
                            this.splashAd.onInstalled(data.optLong("app_size"), data.optString("app_name"), data.optString("file_name"));
                            return;
                        case "onAdShow":
                            // A repeated onAdShow breaks out of the switch and does nothing; the
                            // reported view is the provider's interaction view, or the container
                            // when none was set.
                            if (!this.showReported) {
                                this.showReported = true;
                                this.splashAd.onShow(this.interactionView == null ? this.container : this.interactionView);
                                return;
                            }
                            break;
                        case "onAdClick":
                            this.splashAd.onClick(this.interactionView == null ? this.container : this.interactionView);
                            return;
                        case "onAdSkip": {
                            HashMap params = NoticeReporter.buildTrackingMap((AdData) this.splashAd, 0, "", (Activity) null, (View) null);
                            MediationRuntimeBridge.reportFacts(37, params);
                            this.splashAd.onSkip();
                            return;
                        }
                        case "onAdTimeOver": {
                            this.timeOver = true;
                            HashMap params = NoticeReporter.buildTrackingMap((AdData) this.splashAd, 0, "", (Activity) null, (View) null);
                            MediationRuntimeBridge.reportFacts(34, params);
                            this.splashAd.onTimeOver();
                            return;
                        }
                        case "onAdClose":
                            try {
                                // onClose is skipped once onAdTimeOver has been handled; the
                                // finally block destroys the renderer either way, even if onClose
                                // throws.
                                if (!this.timeOver) {
                                    this.splashAd.onClose();
                                }
                                return;
                            } finally {
                                this.destroy();
                            }
                        case "onSplashRenderSuccess":
                            // countdown_ms defaults to 0 when absent; later success events are
                            // ignored.
                            if (!this.isEffectVisible) {
                                this.isEffectVisible = true;
                                this.splashAd.onRenderSuccess(this.container, data.optLong("countdown_ms", 0L));
                                return;
                            }
                            break;
                        case "onProviderVideoMuteRequest": {
                            boolean muted = data.optBoolean("muted", false);
                            // The mute request is ignored when the native ad lacks mute control.
                            if (this.session.ad.nativeAd.supportsVideoMuteControl()) {
                                this.session.ad.nativeAd.setVideoMuted(muted);
                            }
                            return;
                        }
                        case "onProviderVideoPauseRequest":
                            this.surfaceController.setVisible(data.optBoolean("allow_focus_probe", true));
                            return;
                        case "onProviderVideoResumeRequest":
                            this.surfaceController.hide();
                            return;
                        case "onVideoPause":
                            this.splashAd.onVideoPause();
                            return;
                        case "onVideoResume":
                            this.splashAd.onVideoResume();
                            return;
                        case "onVideoComplete":
                            this.splashAd.onVideoComplete(data.optLong("argument", 0L));
                            return;
                        case "onVideoPrepared":
                            this.splashAd.onVideoPrepared();
                            return;
                        case "onVideoPlay":
                            this.splashAd.onVideoStart();
                    }
                }
            }
        }
    }

    public final void postProviderEvent(ProviderEvent event) {
        this.onProviderEvent(event);
    }

    public final void onEventResult(int result) {
        // Failed event deliveries are not acted on.
        if (result < 0) {
            this.destroyed.get();
        }
    }

    /**
     * Results from -9360 to -9351 end the ad without a fallback: render failure, close, destroy.
     * Any other result of zero or below starts the fallback, e.g. -1 gives "Core Splash attach
     * failed: -1", and positive results need no action. When already destroyed, a code in that
     * range falls into the default branch, whose own destroyed check makes it do nothing.
     */
    public final void onPresentResult(int result) {
        switch (result) {
            case -9360:
            case -9359:
            case -9358:
            case -9357:
            case -9356:
            case -9355:
            case -9354:
            case -9353:
            case -9352:
            case -9351:
                if (!this.destroyed.get()) {
                    String message = StringConcat.concat("Core rejected Splash presentation: ", result);
                    if (this.destroyed.get()) {
                        break;
                    }
                    this.splashAd.onRenderFailure(this.container, ErrorCodeEnum.LOAD_FAILED.getCode(), message);
                    this.splashAd.onClose();
                    this.destroy();
                    return;
                }
            default:
                if (result <= 0 && !this.destroyed.get()) {
                    this.showFallback("Core Splash attach failed: " + result);
                }
                break;
        }
    }

    /**
     * Returns false only on overflow, and callers stop their own event sequence when it does.
     * Outside bind the event is sent at once. During bind up to 64 events are queued; the 65th
     * call discards those 64 and the new event, turns queueing off, and sends a type-13 event with
     * code -2 in their place.
     */
    public final boolean enqueueOrDispatch(ProviderEvent event) {
        if (!this.isPluginAvailable) {
            this.sendProviderEvent(event);
            return true;
        } else if (this.pendingEvents.size() >= 64) {
            this.pendingEvents.clear();
            this.isPluginAvailable = false;
            this.sendProviderEvent(ProviderEvent.create(13, -2, "Splash provider event queue overflow"));
            return false;
        } else {
            this.pendingEvents.addLast(event);
            return true;
        }
    }

    /**
     * Hops to the main thread first, then runs at most once. A container already registered with
     * SurfaceRegistry is detached and reused; otherwise a new container is built in the host
     * group, as in presentSplash. The core instance is released before the fallback view is built
     * with fallbackPayload and a FallbackCallback. When there is no container because the host
     * group is gone, the ad reports a LOAD_FAILED render failure with the given message, closes
     * and is destroyed.
     */
    public final void showFallback(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new CallbackRunnable2(11, this, message));
        } else {
            if (!this.destroyed.get() && !this.fallbackStarted) {
                this.fallbackStarted = true;
                if (this.surfaceId > 0) {
                    FrameLayout layout = SurfaceRegistry.detachHostView(this.surfaceId);
                    if (layout != null) {
                        this.container = layout;
                    }

                    // Reset even when no view came back, so destroy will not close this surface id
                    // again.
                    this.surfaceId = -1;
                }

                if (this.container == null) {
                    ViewGroup group = (ViewGroup) this.containerRef.get();
                    if (group != null) {
                        this.container = new DirichletAdNativeContainer(group.getContext());
                        group.removeAllViews();
                        group.addView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        Activity activity = (Activity) this.activityRef.get();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            NoticeReporter.reportActivityEvent(this.splashAd, activity);
                        }
                    }
                }

                CoreAdInstance submission = (CoreAdInstance) this.submissionRef.get();
                // Cleared before the release, so later sendProviderEvent and destroy calls find no
                // instance.
                this.submissionRef = new WeakReference<>(null);
                if (submission != null) {
                    submission.release();
                }

                if (this.container != null) {
                    FallbackCallback callback = new FallbackCallback(this);
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalStateException("Splash fallback must start on the main thread");
                    }
                    this.fallbackView = new SplashAdView(this.container, this.fallbackPayload, callback);
                } else if (!this.destroyed.get()) {
                    this.splashAd.onRenderFailure(this.container, ErrorCodeEnum.LOAD_FAILED.getCode(), message);
                    this.splashAd.onClose();
                    this.destroy();
                }
            }
        }
    }

    /**
     * Records the trigger on the ad and keeps it only when the trigger is positive and
     * ClickTargetMatcher.matches accepts the view and the attribution targets; otherwise
     * pendingTrigger goes back to 0 and false is returned. The view is the provider's interaction
     * view, or the ad's own view when none was set. For trigger 3 with a matching view,
     * pendingTrigger stays 3 and the result is true; trigger 0 always gives false.
     */
    public final boolean applyClickTrigger(int trigger) {
        View view = this.interactionView;
        List targets = this.attributionState.getTargets();
        SplashAd ad = this.session.ad;
        ad.pendingTrigger = trigger;
        if (view == null) {
            view = ad.adView;
        }

        boolean applied;
        if (trigger <= 0) {
            applied = false;
        } else {
            applied = ClickTargetMatcher.matches(view, targets);
        }

        if (!applied) {
            ad.pendingTrigger = 0;
        }
        return applied;
    }

    /**
     * Returns false for a null session without touching the native ad; otherwise returns the
     * native ad's own result.
     */
    public static boolean setVideoPaused(SplashAdSession session, boolean paused) {
        return session != null && session.ad.nativeAd.setVideoPaused(paused);
    }

    public final void onFailure(String message) {
        this.showFallback(message);
    }

    /**
     * Only the first call gets past the compareAndSet. It then stops the fallback view, closes the
     * registered surface, releases the core instance, tears down the provider once, and detaches
     * and empties the container.
     */
    public final void destroy() {
        if (!this.destroyed.compareAndSet(false, true)) {
            return;
        }

        this.pendingEvents.clear();
        SplashAdView fallback = this.fallbackView;
        this.fallbackView = null;
        // The fallback view's timers, image load and children are cleared only if its finished
        // flag was still false, so this cleanup never runs twice.
        if (fallback != null && fallback.finished.compareAndSet(false, true)) {
            fallback.mainHandler.removeCallbacks(fallback.timeoutRunnable);
            fallback.mainHandler.removeCallbacks(fallback.closeRunnable);
            ImageLoader.cancel(fallback.imageView);
            fallback.container.removeAllViews();
        }

        int surfaceId = this.surfaceId;
        if (surfaceId > 0) {
            SurfaceRegistry.closeById(surfaceId);
            this.surfaceId = -1;
        }

        CoreAdInstance submission = (CoreAdInstance) this.submissionRef.get();
        this.submissionRef = new WeakReference<>(null);
        if (submission != null) {
            submission.release();
        }

        // Shares providerReleased with the onProviderSplashRelease host event, so whichever
        // arrives first performs this teardown.
        if (this.providerReleased.compareAndSet(false, true)) {
            this.surfaceController.destroy();
            SplashAdSession session = this.session;
            session.listener = null;
            session.ad.nativeAd.setEventSink(null);
            SplashAd ad = session.ad;
            AdapterNativeSplashBinding binding = ad.binding;
            if (binding != null) {
                binding.release();
                ad.binding = null;
            }
            ad.nativeAd.destroy();
        }

        View container = this.container;
        // Takes the container out of the host group, then clears its own children, so no views
        // stay attached through it.
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }

        ViewGroup layout = this.container;
        if (layout != null) {
            layout.removeAllViews();
        }
        this.container = null;
    }

    /**
     * Uses an unchecked generic cast to throw any Throwable without declaring it; the
     * RuntimeException return type only lets callers write throw, so the branch is known to end
     * there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
