/*
 * Drives one interstitial ad through a core WASM module from load to show to teardown, and shows a
 * SplashAdDialog instead when the core path fails. Once the module is ready, createInstance builds
 * a core instance and calls ad_load_instance. Load results arrive in handleEvent, which records
 * bid and tracking data and tells the load listener once. showAd asks the module to present, and
 * startFallbackWith takes over when presenting fails. notifyError and notifyClose each end the ad
 * and call release, which tears down only once through the destroyed flag; load notification and
 * the fallback dialog run on the main thread, reached by posting to mainHandler.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.IoniaRequestConfig;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.tapsdk.tapad.internal.telemetry.TelemetryQueue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.BannerPostRunnable;
import unnamed.CallbackRouter;
import unnamed.InterstitialLoadErrorTask;
import unnamed.DispatchRunnable6;
import unnamed.MiscUtils;
import unnamed.MultiCallbackAdapter;
import unnamed.InterstitialNotifyTask;
import unnamed.InterstitialFallbackTask;

public final class PageCacheInterstitial implements CoreDrivenAd, PluginHandle {
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AdRequest request;
    /**
     * Load phase: createInstance moves it from 0 to 1 just before ad_load_instance, and onFailure
     * ignores failures once it reads 3.
     */
    public final LoadState loadState = new LoadState();
    /**
     * Request and telemetry values from the latest load result, replaced whole by applyLoadResult.
     * Every access locks on the map itself.
     */
    public final HashMap requestParams = new HashMap<>();
    /**
     * Set once by release; many entry points return early once it is true.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Weak handles, so this object does not keep the core instance or the showing Activity alive;
     * release resets both to empty references.
     */
    public WeakReference coreInstanceRef = new WeakReference<>(null);
    public WeakReference activityRef = new WeakReference<>(null);

    public TapAdNative.InterstitialAdListener adListener;
    public TapInterstitialAd.InterstitialAdInteractionListener interactionListener;
    public long bidPrice;
    public String trackId = "";
    /**
     * Volatile so that reads see writes made on other threads.
     */
    public volatile boolean loaded;
    public volatile boolean showRequested;
    /**
     * shown is set once the ad or the fallback dialog is showing and blocks any further fallback;
     * finished lets notifyError and notifyClose report only once.
     */
    public boolean shown;
    public boolean finished;

    public PageCacheInterstitial(final Context context, final AdRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public final void onModuleReady(final DirichletRuntime rt, final WasmModule mod) {
        this.createInstance(rt, mod);
    }

    /**
     * Refuses a module that lacks any of the six exports this class calls, then hands work to the
     * runtime worker.
     */
    public final void validateExports(final DirichletRuntime rt, final WasmModule mod) {
        if (destroyed.get() || adLoadNotified) {
            return;
        }

        final String[] required = {
                "ad_load_instance",
                "ad_is_ready_instance",
                "ad_present_interstitial_instance_v2",
                "ad_render_interstitial",
                "ad_send_win_notification_instance",
                "ad_send_loss_notification_instance",
        };
        // Checked in array order, so only the first missing export is reported through onFailure.
        for (final String fn : required) {
            if (!mod.hasFunction(fn)) {
                this.onFailure(new IllegalStateException(MiscUtils.concatStrings("Core Interstitial export missing: ", fn)));
                return;
            }
        }

        // postToWorker returning false means the task was not queued, and that is treated as a
        // load failure.
        if (!rt.postToWorker(new BannerPostRunnable(this, rt, mod, 15))) {
            this.onFailure(new IllegalStateException("Core runtime queue unavailable"));
        }
    }

    public final void createInstance(final DirichletRuntime rt, final WasmModule mod) {
        // Any throwable below, including one from the module call, becomes a load failure through
        // onFailure.
        try {
            if (!AdnPublisherHolder.INSTANCE.ensureInitialized(context, rt, mod)) {
                onFailure(new IllegalStateException("ADN publisher is not initialized"));
                return;
            }

            final CallbackRouter callback = new CallbackRouter(this, 3);
            final WeakReference coreRef = CoreAdInstance.create(mod, callback);
            final CoreAdInstance instance = (CoreAdInstance) coreRef.get();
            // The instance may exist even though this ad was destroyed meanwhile; it is released
            // then, so it is not left behind.
            if (instance == null || destroyed.get()) {
                if (instance != null) {
                    instance.release();
                }
                this.onFailure(new IllegalStateException("Core Interstitial instance creation failed"));
                return;
            }
            // Stored before the surface is registered, so later lookups through getCoreInstance
            // find it.
            coreInstanceRef = coreRef;
            rt.registerAdSurface(instance.instanceId, mod, this, this);

            final JSONObject requestJson = AdRequestJson.toJson(request);
            // Moving the phase from 0 to 1 issues ad_load_instance only once; a repeat call
            // returns here. From this point, onFailure lets a failure switch to the extreme
            // fallback.
            if (!loadState.state.compareAndSet(0, 1)) {
                return;
            }
            mod.postCallVoidSync("ad_load_instance",
                    instance.instanceId, "interstitial", requestJson.toString());
        } catch (final Throwable e) {
            this.onFailure(new RuntimeException("Core Interstitial preparation failed", e));
        }
    }

    public final void onFallbackSettlementFailed() {
        this.startFallback("Core fallback settlement failed");
    }

    public final void onSurfaceAttachFailed(final int adId) {
        this.startFallback("Core Interstitial surface attach failed: " + adId);
    }

    /**
     * The ten codes -9360 through -9351 end the ad with notifyError if it has not shown yet. Any
     * other code of zero or below is posted to the main thread as a DispatchRunnable6 before show.
     * For example, -9355 before show calls notifyError, -1 before show is posted, and 5, or any
     * code after show, does nothing.
     */
    public final void onCoreCode(final int code) {
        switch (code) {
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
                if (!shown && !destroyed.get()) {
                    notifyError();
                    return;
                }
                break;
            default:
                break;
        }
        if (code <= 0 && !shown && !destroyed.get())
            mainHandler.post(new DispatchRunnable6(this, code, 10));
    }

    /**
     * extremeFallback marks a failed load that was still reported as loaded. fallbackStarted stops
     * a second dialog. fallbackTakenOver is set by onCoreRuntimeFatal and
     * onFallbackTakeoverStarted and cleared by onAdShow and onFallbackTerminal. adLoadNotified
     * limits the load listener to one outcome.
     */
    public boolean extremeFallback;
    public boolean fallbackStarted;
    public boolean fallbackTakenOver;
    public boolean adLoadNotified;
    public SplashAdDialog fallbackAd;
    @Override
    public final void handleEvent(final String method, final String json) {
        // Events for a released ad are dropped.
        if (destroyed.get()) return;
        switch (method) {
            case "onInterstitialAdLoaded":
                try {
                    // A null payload is parsed as an empty object, so every field takes its
                    // default.
                    final JSONObject cb = new JSONObject(json != null ? json : "{}");
                    bidPrice = cb.optLong("price", 0L);
                    final String adnTrackId = cb.optString("adn_track_id", "");
                    final String trackTraceId = cb.optString("track_id", "");
                    // adn_track_id wins over track_id. For example, an empty adn_track_id with
                    // track_id t1 gives trackId t1, and both empty give an empty string.
                    trackId = TextUtils.isEmpty(adnTrackId)
                            ? (TextUtils.isEmpty(trackTraceId) ? "" : trackTraceId)
                            : adnTrackId;
                    applyLoadResult(cb);
                    final Object reqUuid;
                    synchronized (requestParams) {
                        reqUuid = requestParams.get("req_uuid");
                    }
                    // A missing req_uuid is passed as an empty string.
                    IoniaManager.INSTANCE.requestResolve(reqUuid == null ? "" : String.valueOf(reqUuid), "", false, 0L);
                } catch (final Throwable ignored) {
                }
                // Errors above are swallowed, so even a malformed payload still marks the ad
                // loaded and notifies the load listener.
                loaded = true;
                this.notifyLoaded();
                break;

            case "onInterstitialAdError":
                onFailure(RewardAdController.parseError(json));
                break;

            case "onError":
            case "onVideoError":
                // With a show pending and nothing shown, the error starts the fallback unless the
                // core has taken over. After show, it posts InterstitialNotifyTask code 2. In
                // every other case, including a pending show during a takeover, it is a load
                // failure.
                if (showRequested && !fallbackTakenOver && !shown) mainHandler.post(new InterstitialFallbackTask(this, method, 0));
                else if (showRequested && shown) mainHandler.post(new InterstitialNotifyTask(this, 2));
                else onFailure(RewardAdController.parseError(json));
                break;

            case "onAdClick":
            case "onAdShow":
            case "onAdValidShow":
                if ("onAdShow".equals(method)) {
                    // onAdShow marks the ad shown, which blocks any later fallback, and ends a
                    // core takeover.
                    shown = true;
                    fallbackTakenOver = false;
                }
                this.dispatchInteraction(method);
                break;

            case "onAdClose":
                // Close posts InterstitialNotifyTask code 1, the same code onFallbackOutcome posts
                // for outcomes 1 and 3.
                mainHandler.post(new InterstitialNotifyTask(this, 1));
                break;
            case "onCoreRuntimeFatal":
            case "onFallbackTakeoverStarted":
                fallbackTakenOver = true;
                break;
            case "onFallbackTerminal":
                onFallbackOutcome(json);
                break;
            default:
                break;
        }
    }

    public final void requestFallbackFor(String reason) {
        this.startFallbackWith(reason);
    }

    public final void startFallback(String reason) {
        this.startFallbackWith(reason);
    }

    /**
     * finished blocks a repeat; the interaction listener gets onAdError, and release tears
     * everything down.
     */
    public final void notifyError() {
        if (finished || destroyed.get()) return;
        finished = true;
        final TapInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) listener.onAdError();
        release();
    }

    public final CoreAdInstance getCoreInstance() {
        final CoreAdInstance instance = (CoreAdInstance) coreInstanceRef.get();
        if (instance == null) return null;
        // released is read under the instance lock, and a released instance counts as absent.
        synchronized (instance) {
            if (instance.released) return null;
        }
        return instance;
    }

    /**
     * A show already requested makes the ad not ready, so a second showAd ends in notifyError. In
     * extreme fallback, readiness is just the loaded flag. Otherwise the module must return
     * exactly 1, and a throwing call counts as not ready.
     */
    public final boolean isReady() {
        final CoreAdInstance core = getCoreInstance();
        if (showRequested || destroyed.get()) return false;
        if (extremeFallback) return loaded;
        if (core == null) return false;
        try {
            return core.module.postCallIntSync("ad_is_ready_instance", core.instanceId) == 1;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    @Override
    public String getTrackId() {
        // The track id is exposed only after a req_uuid has been recorded; until then it reads as
        // empty.
        return TextUtils.isEmpty(getRequestUuid()) ? "" : trackId;
    }

    @Override
    public String getRequestUuid() {
        synchronized (requestParams) {
            final Object value = requestParams.get("req_uuid");
            return value == null ? "" : String.valueOf(value);
        }
    }

    public final void showAd(final Activity activity) {
        // An ad that is not ready, or an Activity that is gone, ends the ad with notifyError
        // instead of leaving it loaded.
        if (!isReady() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyError();
            return;
        }

        // Set before presenting, so isReady turns false and later error events route to the
        // fallback rather than onFailure.
        showRequested = true;
        loaded = false;
        activityRef = new WeakReference<>(activity);
        if (extremeFallback) {
            startFallback("embedded shell");
            return;
        }

        final CoreAdInstance core = getCoreInstance();
        if (core == null) {
            startFallback("Core Interstitial instance unavailable");
            return;
        }

        try {
            final DirichletRuntime runtime = DirichletRuntime.getInstance();
            final int adId = core.instanceId;
            final WasmModule module = core.module;
            final HostAPIImpl hostApi = runtime.hostApi;
            // The surface is registered with the Activity before the module is asked to present
            // onto it. If hostApi is null, presenting still goes ahead.
            if (hostApi != null) hostApi.registerAdSurface(adId, module, this, this, activity);
            core.module.postCallIntAsync("ad_present_interstitial_instance_v2",
                    new MultiCallbackAdapter(this, 23), core.instanceId, SurfaceKindResolver.resolve(activity, false));
        } catch (final Throwable ignored) {
            startFallback("Core Interstitial show failed");
        }
    }

    public final void startFallbackWith(String reason) {
        // May be called from any thread. Off the main thread, the call is reposted as an
        // InterstitialFallbackTask, so the dialog is built on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new InterstitialFallbackTask(this, reason, 1));
            return;
        }
        // Allows only one fallback: nothing happens after release, after a fallback started, or
        // once anything is shown.
        if (destroyed.get() || fallbackStarted || shown) return;
        final CoreAdInstance core = getCoreInstance();
        if (core != null) {
            BaseAdActivity.releaseSurface(core.instanceId);
        }
        final Activity activity = (Activity) activityRef.get();
        // Without a live Activity there is nothing to attach a dialog to, so the ad ends with an
        // error.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyError();
            return;
        }
        // Both flags are set before show, so a re-entrant or reposted call stops at the guard
        // above. fallbackStarted is cleared again if showing fails.
        fallbackStarted = true;
        shown = true;
        try {
            final AdEventForwarder forwarder = new AdEventForwarder(this);
            // Bid price 0 is passed; the track id and request uuid come from the last load result.
            final IoniaRequestConfig config = new IoniaRequestConfig(0L, getTrackId(), getRequestUuid());
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Interstitial fallback must start on main thread");
            }
            SplashAdDialog dialog = new SplashAdDialog(activity, forwarder, config);
            try {
                dialog.show();
            } catch (final RuntimeException e) {
                // Tear down a dialog that failed to show before reporting the error.
                dialog.dismiss();
                throw e;
            }
            fallbackAd = dialog;
        } catch (final RuntimeException ignored) {
            fallbackStarted = false;
            notifyError();
        }
    }

    /**
     * Counterpart of notifyError for a normal close: reports onAdClose once, then releases.
     */
    public final void notifyClose() {
        if (finished || destroyed.get()) return;
        finished = true;
        final TapInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) listener.onAdClose();
        release();
    }

    public final void release() {
        // The compare-and-set lets only the first caller tear down; later calls return at once.
        if (!destroyed.compareAndSet(false, true)) return;
        SplashAdDialog dialog = fallbackAd;
        fallbackAd = null;
        if (dialog != null) dialog.dismiss();
        // getCoreInstance yields null for an already released instance, so the surface is freed
        // only for a live one. The instance itself is then taken straight from the weak reference
        // and released.
        final CoreAdInstance core = getCoreInstance();
        if (core != null) {
            BaseAdActivity.releaseSurface(core.instanceId);
        }
        final CoreAdInstance instance = (CoreAdInstance) coreInstanceRef.get();
        coreInstanceRef = new WeakReference<>(null);
        if (instance != null) instance.release();
        loaded = false;
        showRequested = false;
        // Listeners and the Activity are dropped, so later events find no listener to call.
        adListener = null;
        interactionListener = null;
        activityRef = new WeakReference<>(null);
    }

    /**
     * Builds the request parameters from the whole load payload plus derived keys. It swaps them
     * in under the map lock, so readers holding the lock never see a half-filled map. request_id
     * falls back to the request's own id, and trace_id is req_uuid when present, else the request
     * id. For example, a payload without req_uuid for request id r1 gives request_id r1, trace_id
     * r1 and no req_uuid key.
     */
    public final void applyLoadResult(final JSONObject cb) {
        final HashMap values = TelemetryQueue.jsonToMap(cb);
        // bid_price and adn_track_id override payload keys of the same name, so handleEvent must
        // set them before calling this.
        values.put("bid_price", bidPrice);
        final String number = trackId;
        if (!TextUtils.isEmpty(number)) values.put("adn_track_id", number);

        final String requestId = cb.optString("request_id", request.requestId);
        if (!TextUtils.isEmpty(requestId)) values.put("request_id", requestId);
        final String uuid = cb.optString("req_uuid", "");
        if (!TextUtils.isEmpty(uuid)) values.put("req_uuid", uuid);
        final String traceId = TextUtils.isEmpty(uuid) ? (request.requestId == null ? "" : request.requestId) : uuid;
        if (!TextUtils.isEmpty(traceId)) values.put("trace_id", traceId);

        synchronized (requestParams) {
            requestParams.clear();
            requestParams.putAll(values);
        }
    }

    /**
     * Delivers the load once, on the main thread. Off-main calls repost as InterstitialNotifyTask
     * code 0, and the listener is cleared before it is called, so a repeat finds nothing.
     */
    public final void notifyLoaded() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new InterstitialNotifyTask(this, 0));
            return;
        }
        if (destroyed.get() || adLoadNotified) return;
        adLoadNotified = true;
        final InterstitialAdWrapper wrapper = new InterstitialAdWrapper(this);
        final TapAdNative.InterstitialAdListener listener = adListener;
        adListener = null;
        if (listener != null) listener.onInterstitialAdLoad(wrapper);
    }

    /**
     * Phase 3 drops the failure. Phase 1, where ad_load_instance was already issued, lets
     * handleLoadError switch to the extreme fallback. Any other phase reports a load error. Off
     * the main thread, that choice is fixed first and the handling is posted.
     */
    public final void onFailure(final Exception exception) {
        final int phase = loadState.current();
        if (phase == 3) return;
        final boolean beforeResult = phase == 1;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new InterstitialLoadErrorTask(this, exception, beforeResult, 3));
            return;
        }
        this.handleLoadError(exception, beforeResult);
    }

    /**
     * Only click, show and valid-show reach the listener; other methods are ignored.
     */
    public final void dispatchInteraction(final String method) {
        final TapInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener == null) return;
        switch (method) {
            case "onAdClick":
                listener.onAdClick();
                break;
            case "onAdShow":
                listener.onAdShow();
                break;
            case "onAdValidShow":
                listener.onAdValidShow();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the bid outcome to the core instance as JSON, empty when map is null. It does nothing
     * without a live instance and swallows any error from the call.
     */
    public static void notifyBidResult(PageCacheInterstitial controller, boolean win, Map map) {
        CoreAdInstance core = controller.getCoreInstance();
        if (core != null) {
            try {
                JSONObject payload = map == null ? new JSONObject() : new JSONObject(map);
                if (win) {
                    core.module.postVoidCall("ad_send_win_notification_instance", Integer.valueOf(core.instanceId), payload.toString());
                } else {
                    core.module.postVoidCall("ad_send_loss_notification_instance", Integer.valueOf(core.instanceId), payload.toString());
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A missing, null or unparsable outcome counts as 2. Outcomes 1 and 3 post code 1; otherwise
     * code 3 is posted if nothing was shown, and code 2 after show. For example, outcome 3 posts
     * code 1, and an empty payload before show posts code 3.
     */
    public final void onFallbackOutcome(String json) {
        fallbackTakenOver = false;
        int outcome = 2;
        try {
            outcome = new JSONObject(json != null ? json : "{}").optInt("outcome", 2);
        } catch (Throwable ignored) {
        }
        if (outcome == 1 || outcome == 3) mainHandler.post(new InterstitialNotifyTask(this, 1));
        else if (!shown) mainHandler.post(new InterstitialNotifyTask(this, 3));
        else mainHandler.post(new InterstitialNotifyTask(this, 2));
    }

    public final void dispatchLoadError(final Exception exception, final boolean permitExtremeFallback) {
        handleLoadError(exception, permitExtremeFallback);
    }

    /**
     * Acts only until the listener has heard a load result. The core instance is dropped in both
     * branches.
     */
    public final void handleLoadError(final Exception exception, final boolean permitExtremeFallback) {
        if (destroyed.get() || adLoadNotified) {
            return;
        }
        final CoreAdInstance core = (CoreAdInstance) coreInstanceRef.get();
        coreInstanceRef = new WeakReference<>(null);
        if (core != null) {
            core.release();
        }
        // The failure is hidden: the ad reports loaded with a fixed track id and an
        // extreme_fallback flag, and a later showAd goes straight to the fallback dialog.
        if (permitExtremeFallback) {
            extremeFallback = true;
            loaded = true;
            trackId = "dirichlet-extreme-interstitial";
            synchronized (requestParams) {
                requestParams.put("extreme_fallback", Boolean.TRUE);
            }
            notifyLoaded();
            return;
        }
        // Otherwise the load listener gets onError, with a code computed from the exception and
        // INTERNAL_ERROR's code, and is then cleared.
        adLoadNotified = true;
        final CommonListener listener = adListener;
        adListener = null;
        if (listener != null) {
            listener.onError(
                    RewardAdController.errorCode(
                            exception, ErrorCodeEnum.INTERNAL_ERROR.getCode()),
                    RewardAdController.errorMessage(exception));
        }
    }
}
