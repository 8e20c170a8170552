/*
 * Drives one reward video ad through a WebAssembly core. The constructor initializes the shared
 * runtime, and startLoad hands a CoreModuleLoadTask to it. prepareInstance checks the required
 * exports, creates a core instance and sends ad_load_instance, after which core events arrive as
 * name/payload pairs in onWasmEvent. present asks the core to show the ad, while finishClose,
 * handleVideoError and release tear the controller down; a change-ad request loads a second
 * controller that, once presented, takes over the public ad object while this one defers its
 * close. Volatile flags carry load state across threads, instanceLock guards instanceRef,
 * stateLock guards the change-ad fields, and load callbacks are delivered on the main looper.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AdRequestExtras;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.MediaGlobalSettings;
import com.tapsdk.tapad.internal.runtime.SurfaceBinding;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.tapsdk.tapad.internal.telemetry.TelemetryQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallbackRouter;
import unnamed.ControllerTask;
import unnamed.ErrorDispatchTask;
import unnamed.TapAdCallbackAdapter;
import unnamed.PrepareInstanceTask;
import unnamed.PresentResultCallback;
import unnamed.SurfaceCloseTask;
import unnamed.TaskDispatchRunnable;

public final class RewardAdController implements PluginHandle, CoreCallback {
    /**
     * prepareInstance fails the load if any one of these exports is missing; present and
     * sendNotification also check their own export before each call.
     */
    public static final String[] WASM_EXPORT_NAMES = {
            "ad_load_instance",
            "ad_present_instance_v2",
            "ad_is_ready_instance",
            "ad_send_win_notification_instance",
            "ad_send_loss_notification_instance",
            "on_change_ad_result_instance",
    };

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    public final Context context;
    /**
     * Copied into each change-ad request built by changeAd, and serialized by sendLoad as the load
     * payload.
     */
    public final AdRequest request;
    /**
     * Bound to the main looper; used to move load callbacks onto the main thread and to schedule
     * the delayed tasks of a deferred close.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tracking parameters from the latest onRewardAdLoaded payload; mergeTrackingParams replaces
     * them wholesale under this map's monitor, and every read of req_uuid takes the same monitor.
     */
    public final HashMap params = new HashMap();

    /**
     * sendLoad moves the state from 0 to 1 by compare-and-set, so ad_load_instance is sent at most
     * once; fail reports nothing when finish() yields 3, and otherwise passes whether it yielded 1
     * as loadSent.
     */
    public final LoadState loadGuard = new LoadState();

    // instanceLock guards instanceRef.
    public final Object instanceLock = new Object();

    // stateLock guards the change-ad state and the pending change controller.
    public final Object stateLock = new Object();

    /**
     * listener and rewardAd are used only as a pair: listener events are dropped unless both are
     * non-null, and a successful change-ad handover nulls both here.
     */
    public TapRewardVideoAd.RewardAdInteractionListener listener;
    public WasmRewardVideoAd rewardAd;
    /**
     * Held until completeLoad or finishLoad delivers to it; a second startLoad during a running
     * load replaces it, so only the latest callback is answered.
     */
    public RewardLoadCallback pendingCallback;

    /**
     * Weak holder of the core instance; detachInstance swaps in an empty reference, after which
     * getInstance returns null.
     */
    public WeakReference instanceRef = new WeakReference(null);
    /**
     * Activity of the last present call; changeAd and onChangeAdLoaded reuse it to show the
     * replacement ad.
     */
    public WeakReference activityRef = new WeakReference(null);

    /**
     * Taken from adn_track_id, falling back to track_id, in the onRewardAdLoaded payload.
     */
    public volatile String trackId;
    /**
     * Read from the onRewardAdLoaded payload and defaults to 0; mergeTrackingParams copies it into
     * bid_price.
     */
    public long price;
    /**
     * True while a presentation is in flight; isReady reports false during that time.
     */
    public volatile boolean presenting;
    /**
     * Set by onRewardAdLoaded and setReady; cleared by present, close, error, failure and release.
     */
    public volatile boolean loaded;
    public volatile boolean destroyed;
    /**
     * Set once by completeLoad or finishLoad; from then on, startLoad fails at once unless loaded
     * is still true.
     */
    public volatile boolean loadFinished;

    /**
     * Stops a second startLoad from starting another module load; reset when the load ends or the
     * controller is released.
     */
    public boolean loadStarted;
    /**
     * Makes handleVideoError run only once, and stops later fatal or fallback events from setting
     * fatalSeen.
     */
    public boolean errored;
    // Set when the core reported a fatal error or a fallback takeover; suppresses the
    // following onError.
    public boolean fatalSeen;
    // Change ad
    public int changeAdTimes;
    /**
     * True from the moment changeAd claims a change until the change is cleared, completed or
     * abandoned; it blocks a second change meanwhile.
     */
    public boolean changing;
    /**
     * Replacement controller that is loading for a change-ad; release releases it too, and
     * clearPendingChange hands it back to the caller.
     */
    public RewardAdController pendingChange;
    // Set when a changed ad took over; the close of this controller is deferred.
    public boolean closing;
    // Set once the deferred close has run.
    public boolean closed;


    // -----------------------------------------------------------------------
    // Construction + load
    // -----------------------------------------------------------------------

    public RewardAdController(Context context, AdRequest request) {
        // Keeps the application context, so the controller and any replacements built from it do
        // not pin the caller's Activity.
        this.context = context.getApplicationContext();
        this.request = request;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Runs initialization under the runtime singleton's monitor, serializing it with other
        // code that synchronizes on that object.
        synchronized (runtime) {
            runtime.initializeRuntime(this.context, true, null);
        }
    }

    /**
     * Calls onLoaded on the calling thread with no state checks.
     */
    public final void deliverLoaded(RewardLoadCallback callback) {
        callback.onLoaded(this);
    }

    /**
     * The callback is stored first so completeLoad or finishLoad can answer it later; the three
     * early exits cover an ad already loaded, a load that ended without a ready ad, and a load
     * already running.
     */
    public final void startLoad(RewardLoadCallback callback) {
        pendingCallback = callback;
        if (loaded) {
            pendingCallback = null;
            // An already loaded ad answers at once: synchronously on the main thread, otherwise
            // through a task posted to the main handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onLoaded(this);
            } else {
                handler.post(new TaskDispatchRunnable(14, this, callback));
            }
            return;
        }
        // Reached after a failed load, and also after a presentation, because present clears
        // loaded while loadFinished stays true; the failure is reported synchronously.
        if (loadFinished) {
            pendingCallback = null;
            callback.onFailed(new IllegalStateException("wasm reward load already finished"));
            return;
        }
        if (loadStarted) return;
        loadStarted = true;
        // The adapter receives this controller and the runtime; the load task runs through
        // runSafely.
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        CoreLoadCallbackAdapter task = new CoreLoadCallbackAdapter(this, runtime);
        runtime.runSafely(new CoreModuleLoadTask(task));
    }

    // -----------------------------------------------------------------------
    // Show
    // -----------------------------------------------------------------------

    public final int present(Activity activity) {
        // Return codes: 1 means presentation was posted, 2 means not ready or no instance, and 3
        // means the activity is finishing or destroyed, the export is missing, or a call threw.
        // onChangeAdLoaded treats anything but 1 as failure.
        if (!isReady()) {
            return 2;
        }
        // A null activity is not rejected here; it is passed on to registerAdSurface and
        // SurfaceKindResolver as is.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return 3;
        }

        CoreAdInstance instance = getInstance();
        if (instance == null) return 2;

        WasmModule module = instance.module;
        try {
            if (!module.hasFunction("ad_present_instance_v2")) return 3;

            // Remembered before the call, so a later change-ad can present its replacement on the
            // same activity.
            activityRef = new WeakReference(activity);
            HostAPIImpl hostApi = DirichletRuntime.getInstance().hostApi;
            if (hostApi != null) {
                hostApi.registerAdSurface(
                        instance.instanceId,
                        module,
                        this,
                        this,
                        activity);
            }

            // Presentation is in flight; not ready until the core reports back.
            presenting = true;
            // Clearing loaded ends readiness; the ad counts as loaded again only when the core
            // reports back, for example through setReady.
            loaded = false;

            // The resolved container id goes to the core as the second argument, after the
            // instance id.
            int containerId = SurfaceKindResolver.resolve(activity, true);
            // The call is asynchronous; its integer result goes to PresentResultCallback instead
            // of deciding this method's return value.
            module.postCallIntAsync(
                    "ad_present_instance_v2",
                    new PresentResultCallback(this, instance, module, 12),
                    new Object[]{Integer.valueOf(instance.instanceId), Integer.valueOf(containerId)});
            return 1;
        } catch (Throwable ignored) {
            // Restores the pre-present flags so a failed attempt leaves the ad presentable.
            presenting = false;
            loaded = true;
            return 3;
        }
    }

    /**
     * Asks the core synchronously; only a result of exactly 1 counts as ready, and any exception
     * or presenting/destroyed state yields false.
     */
    public final boolean isReady() {
        CoreAdInstance instance = getInstance();
        if (!presenting && !destroyed && instance != null) {
            try {
                if (instance.module.postCallIntSync("ad_is_ready_instance",
                        new Object[]{Integer.valueOf(instance.instanceId)}) == 1) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Instance management
    // -----------------------------------------------------------------------

    public final void onInstanceCreated(DirichletRuntime runtime, WasmModule module) {
        // Runs prepareInstance on the calling thread, while queuePrepare posts the same work to
        // the runtime worker.
        prepareInstance(runtime, module);
    }

    /**
     * Order matters: check the exports, create the instance, publish it, initialize the ADN
     * publisher, then send the load; each failure goes through fail, so the load guard decides
     * whether it is reported.
     */
    public final void prepareInstance(DirichletRuntime runtime, WasmModule module) {
        try {
            // Queued prepares must not create an instance for a released or finished load.
            if (destroyed || loadFinished) return;

            String missing = null;
            // The first missing name in array order is reported; for example, a module lacking
            // only ad_is_ready_instance fails with that name in the message.
            for (String name : WASM_EXPORT_NAMES) {
                if (!module.hasFunction(name)) {
                    missing = name;
                    break;
                }
            }
            if (missing != null) {
                fail(new IllegalStateException("required wasm instance export not found: " + missing));
                return;
            }

            // A weak reference with no referent means creation failed.
            WeakReference createdRef = CoreAdInstance.create(
                    module,
                    new CallbackRouter(this, 5));
            CoreAdInstance instance = (CoreAdInstance) createdRef.get();
            if (instance == null) {
                fail(new RuntimeException("ad_create_instance failed"));
                return;
            }

            // release and finishLoad set their flag before detachInstance takes instanceLock, so
            // checking here under the same lock means either they detach this instance or this
            // code releases it.
            synchronized (instanceLock) {
                if (destroyed || loadFinished) {
                    // Released or finished meanwhile: drop the instance just created.
                    instance.release();
                    return;
                }
                instanceRef = createdRef;
                // Registration happens under instanceLock together with publishing the instance,
                // so a concurrent detach cannot land between the two steps.
                runtime.registerAdSurface(instance.instanceId, module, this, this);
            }

            if (!AdnPublisherHolder.INSTANCE.ensureInitialized(context, runtime, module)) {
                fail(new IllegalStateException("ADN publisher is not initialized"));
                return;
            }
            // Checked again because release or a failed load may have happened while the publisher
            // was being initialized.
            if (destroyed || loadFinished) return;

            sendLoad(module, instance.instanceId);
        } catch (Throwable t) {
            // Any throwable, including errors from the core calls, ends the load as a wrapped
            // RuntimeException.
            fail(new RuntimeException("wasm reward prepare failed", t));
        }
    }

    /**
     * Drops the work when the load is already over, and fails the load when the worker refuses the
     * task.
     */
    public final void queuePrepare(final DirichletRuntime runtime, final WasmModule module) {
        if (destroyed || loadFinished) return;
        if (!runtime.postToWorker(new PrepareInstanceTask(this, runtime, module, 1))) {
            fail(new IllegalStateException("wasm runtime queue unavailable"));
        }
    }

    public final void setReady(int result) {
        // Only a result of exactly 1 marks the ad loaded; any other value clears the flag.
        loaded = (result == 1);
    }

    public final void release() {
        // Mark destroyed under stateLock before releasing a pending change-ad controller.
        RewardAdController pending;
        // The destroyed check-and-set under stateLock makes release run once, and keeps a
        // concurrent changeAd from registering a new pending controller afterwards.
        synchronized (stateLock) {
            if (destroyed) return;
            destroyed = true;
            changing = false;
            pending = pendingChange;
            pendingChange = null;
        }
        // The identity check stops a controller from releasing itself recursively.
        if (pending != null && pending != this) {
            pending.release();
        }

        // The instance is detached before it is released, so getInstance returns null from here
        // on.
        CoreAdInstance instance = detachInstance();
        if (instance != null) instance.release();
        pendingCallback = null;
        listener = null;
        rewardAd = null;
        loaded = false;
        presenting = false;
        loadStarted = false;
        fatalSeen = false;
    }

    // -----------------------------------------------------------------------
    // CoreCallback
    // -----------------------------------------------------------------------

    public final void onAdReadyChanged(CoreAdInstance instance, WasmModule module, int result) {
        // A positive result means the presentation was accepted and nothing changes; zero or
        // negative drops the host surface registered in present, clears presenting and asks the
        // core about readiness again asynchronously.
        if (result > 0) {
            return;
        }
        // The ad surface registered for this instance is released when presenting failed.
        HostAPIImpl hostApi = DirichletRuntime.getInstance().hostApi;
        if (hostApi != null) {
            hostApi.unregisterAdSurface(instance.instanceId);
        }
        presenting = false;
        module.postCallIntAsync(
                "ad_is_ready_instance",
                new TapAdCallbackAdapter(this, 15),
                new Object[]{Integer.valueOf(instance.instanceId)});
    }

    @Override
    public final String getRequestUuid() {
        // Missing or JSON-null values come back as an empty string.
        synchronized (params) {
            return stringOrEmpty(params.get("req_uuid"));
        }
    }

    @Override
    public final String getAdTrackId() {
        // With no request uuid the track id is empty; for uuid "abc" and no core track id the
        // result is "abc#wasm_reward".
        String requestUuid = getRequestUuid();
        if (TextUtils.isEmpty(requestUuid)) return "";
        if (!TextUtils.isEmpty(trackId)) return trackId;
        return requestUuid + '#' + "wasm_reward";
    }


    // ── Win / loss ────────────────────────────────────

    public final void sendNotification(Map map, boolean win) {
        // Sends nothing without a live instance; a null map sends "{}", and every failure is
        // swallowed.
        CoreAdInstance instance = getInstance();
        if (instance == null) return;
        WasmModule module = instance.module;
        String name = win ? "ad_send_win_notification_instance" : "ad_send_loss_notification_instance";
        try {
            if (module.hasFunction(name)) {
                org.json.JSONObject info = map == null ? new org.json.JSONObject() : new org.json.JSONObject(map);
                module.postVoidCall(name, Integer.valueOf(instance.instanceId), info.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onWasmEvent(String event, String payload) {
        // Once destroyed, every event is ignored, including the load result.
        if (destroyed) return;

        if ("onRewardAdLoaded".equals(event)) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(payload != null ? payload : "{}");
                // price is set before mergeTrackingParams, because that method copies this field
                // into bid_price.
                price = json.optLong("price", 0L);
                trackId = json.optString("adn_track_id", "");
                if (TextUtils.isEmpty(trackId)) {
                    trackId = json.optString("track_id", "");
                }
                // Parse failures in this block are swallowed, yet the ad is still marked loaded
                // and the load still completes.
                mergeTrackingParams(json);
                String resolveRequestUuid;
                synchronized (params) {
                    resolveRequestUuid = stringOrEmpty(params.get("req_uuid"));
                }
                // Resolves using the req_uuid that mergeTrackingParams has just stored.
                IoniaManager.INSTANCE.requestResolve(resolveRequestUuid, "", false, 0L);
            } catch (Throwable ignored) {
            }
            loaded = true;
            completeLoad();
            return;
        }

        if ("onCorePresentationCommitted".equals(event)) {
            return;
        }

        // Both this event and the fallback takeover only set fatalSeen, which swallows the next
        // onError; neither takes effect after release or a video error.
        if ("onCoreRuntimeFatal".equals(event)) {
            if (!destroyed && !errored) {
                fatalSeen = true;
            }
            return;
        }

        if ("onFallbackTakeoverStarted".equals(event)) {
            if (!destroyed && !errored) {
                // Suppress the onError that follows.
                fatalSeen = true;
            }
            return;
        }

        if ("onFallbackTerminal".equals(event)) {
            if (destroyed || errored) return;
            // A missing or unparsable outcome defaults to 2, so outcome 3 closes the ad while
            // outcome 2 becomes a video error.
            int outcome = 2;
            try {
                org.json.JSONObject json = new org.json.JSONObject(payload != null ? payload : "{}");
                outcome = json.optInt("outcome", 2);
            } catch (Exception ignored) {
            }
            // Cleared before either path, so a later onError is no longer suppressed.
            fatalSeen = false;
            // Outcomes 1 and 3 close the ad; every other outcome is a video error.
            if (outcome == 1 || outcome == 3) {
                finishClose();
            } else {
                handleVideoError();
            }
            return;
        }

        if ("onRewardAdError".equals(event)) {
            // Goes through fail, so an error after the load has already been decided is dropped by
            // the load guard.
            fail(parseError(payload));
            return;
        }

        if ("onChangeAd".equals(event)) {
            changeAd();
            return;
        }

        if ("onAdClose".equals(event)) {
            finishClose();
            return;
        }

        // An onError that follows a fatal or fallback event is swallowed, and fatalSeen stays set
        // until onFallbackTerminal or release clears it.
        if ("onError".equals(event)) {
            if (fatalSeen) {
                return;
            }
            handleVideoError();
            return;
        }

        // Snapshotted into locals because release may null these fields while the event is being
        // dispatched.
        WasmRewardVideoAd myAd = rewardAd;
        TapRewardVideoAd.RewardAdInteractionListener listener = this.listener;
        if (listener == null || myAd == null) return;

        switch (event) {
            case "onAdShow":
                listener.onAdShow(myAd);
                break;
            case "onAdClick":
                listener.onAdClick(myAd);
                break;
            case "onAdValidShow":
                listener.onAdValidShow(myAd);
                break;
            case "onVideoError":
                // Unlike handleVideoError, this path neither sets errored nor releases the
                // controller.
                presenting = false;
                loaded = false;
                listener.onVideoError(myAd);
                break;
            case "onVideoComplete":
                listener.onVideoComplete(myAd);
                break;
            case "onRewardVerify": {
                org.json.JSONObject json;
                try {
                    json = new org.json.JSONObject(payload != null ? payload : "{}");
                } catch (Throwable ignored) {
                    return;
                }
                // Every field must have its exact JSON type, or the reward event is dropped; for
                // example, "success":"true" as a string fails the Boolean check.
                Object successObject = json.opt("success");
                Object amountObject = json.opt("amount");
                Object rewardNameObject = json.opt("name");
                Object codeObject = json.opt("code");
                Object errorObject = json.opt("message");
                if (!(successObject instanceof Boolean)
                        || !(amountObject instanceof Number)
                        || !(rewardNameObject instanceof String)
                        || !(codeObject instanceof Number)
                        || !(errorObject instanceof String)) {
                    return;
                }
                boolean success = (Boolean) successObject;
                long amount = ((Number) amountObject).longValue();
                String rewardName = (String) rewardNameObject;
                long code = ((Number) codeObject).longValue();
                String error = (String) errorObject;
                // Values outside int range are dropped instead of being truncated; for example,
                // amount 3000000000 exceeds Integer.MAX_VALUE, so no reward is reported.
                if (amount < Integer.MIN_VALUE || amount > Integer.MAX_VALUE
                        || code < Integer.MIN_VALUE || code > Integer.MAX_VALUE) {
                    return;
                }
                listener.onRewardVerify(myAd, success, (int) amount, rewardName, (int) code, error);
                break;
            }
            case "onSkippedVideo":
                listener.onSkippedVideo(myAd);
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Close / error
    // -----------------------------------------------------------------------

    public final void finishClose() {
        // closing means a change-ad replacement has taken over: no listener is called,
        // SurfaceCloseTask runs after 300 ms and a ControllerTask after 450 ms, and closed makes
        // any later call return at once.
        if (closing) {
            closing = false;
            closed = true;
            CoreAdInstance instance = getInstance();
            if (instance != null) {
                int instanceId = instance.instanceId;
                handler.postDelayed(new SurfaceCloseTask(instanceId, 23), 300L);
            }
            handler.postDelayed(new ControllerTask(this, 1), 450L);
            return;
        }
        if (closed) return;
        // Normal close: onAdClose goes to the listener and the controller is released, and release
        // still runs if the listener throws.
        presenting = false;
        loaded = false;
        WasmRewardVideoAd myAd = rewardAd;
        TapRewardVideoAd.RewardAdInteractionListener listener = this.listener;
        if (listener != null && myAd != null) {
            try {
                listener.onAdClose(myAd);
            } catch (Throwable t) {
                release();
                throw t;
            }
        }
        release();
    }

    public final void handleVideoError() {
        // Runs once. After a change-ad handover (closing or closed), it takes the deferred close
        // path instead of releasing directly.
        if (errored) return;
        errored = true;
        presenting = false;
        loaded = false;
        WasmRewardVideoAd myAd = rewardAd;
        TapRewardVideoAd.RewardAdInteractionListener listener = this.listener;
        if (listener != null && myAd != null) {
            try {
                listener.onVideoError(myAd);
            } catch (Throwable t) {
                if (!closing && !closed) {
                    release();
                } else {
                    finishClose();
                }
                throw t;
            }
        }
        if (!closing && !closed) {
            release();
            return;
        }
        finishClose();
    }

    // -----------------------------------------------------------------------
    // Change ad
    // -----------------------------------------------------------------------

    public final void changeAd() {
        // The claim is made under stateLock and refused when the controller is destroyed, already
        // changing, or closing or closed.
        boolean claimed;
        synchronized (stateLock) {
            if (destroyed || changing || closing || closed) return;
            claimed = true;
            changing = true;
        }
        // Without an activity the claim is dropped and result code -1 is reported with changed
        // false.
        if ((Activity) activityRef.get() == null) {
            synchronized (stateLock) {
                changing = false;
            }
            sendChangeAdResult(-1, "", false);
            return;
        }
        // Counts every attempt that gets this far; the first change sends changeAdTimes 1.
        changeAdTimes++;
        // Copies the original request's fields into a new request marked as coming from a
        // change-ad.
        AdRequest.Builder builder = new AdRequest.Builder().withSpaceId(request.spaceId).withExtra1(request.extra1)
                .withRewardName(request.rewardName).withRewardAmount(request.rewardAmount).withUserId(request.userId)
                .withQuery(request.query);
        AdRequest changeRequest = builder.withExpressViewAcceptedSize(request.expressViewAcceptedWidth,
                request.expressViewAcceptedHeight).withFromChangeAd(true).withChangeAdTimes(changeAdTimes)
                .withMinaId(request.minaId).build();
        String extra = AdRequestExtras.forChangeAd(request);
        AdRequest nextRequest = extra != null ? new AdRequest(changeRequest, extra) : changeRequest;
        RewardAdController next = new RewardAdController(context, nextRequest);
        // The replacement shares the listener and public ad object, so after handover its events
        // reach the same listener.
        next.listener = listener;
        next.rewardAd = rewardAd;
        ChangeAdLoadCallback callback = new ChangeAdLoadCallback(this, next);
        boolean started;
        try {
            // pendingChange is set before startLoad, so a load callback, however it arrives, finds
            // the replacement in isPendingChange; the recheck drops the start if release or
            // clearPendingChange ran after the claim.
            synchronized (stateLock) {
                if (!destroyed && changing) {
                    pendingChange = next;
                    next.startLoad(callback);
                    started = true;
                } else {
                    started = false;
                }
            }
        } catch (Throwable t) {
            // If this still owns pendingChange, it clears it and releases the replacement;
            // otherwise release or clearPendingChange has taken it, and the cleanup and error
            // report are left to them.
            synchronized (stateLock) {
                if (pendingChange == next) {
                    pendingChange = null;
                    changing = false;
                } else {
                    claimed = false;
                }
            }
            if (claimed) {
                next.release();
            }
            if (claimed && !destroyed) {
                sendChangeAdResult(ErrorCodeEnum.INTERNAL_ERROR.getCode(),
                        errorMessage(new RuntimeException("change-ad prepare failed", t)), false);
            }
            return;
        }
        // A replacement that never started is released here, since nothing else refers to it.
        if (!started) {
            next.release();
        }
    }

    /**
     * Returns true only for the caller that actually cleared the entry, and that caller then owns
     * releasing the replacement.
     */
    public final boolean clearPendingChange(RewardAdController expected) {
        synchronized (stateLock) {
            if (destroyed || pendingChange != expected) {
                return false;
            }
            pendingChange = null;
            changing = false;
        }
        return true;
    }

    public final boolean isPendingChange(RewardAdController expected) {
        synchronized (stateLock) {
            return !destroyed && pendingChange == expected;
        }
    }

    /**
     * Ignores loads that are stale or mismatched; the replacement is presented first, and only a
     * successful present leads to the handover under stateLock.
     */
    public final void onChangeAdLoaded(RewardAdController expected, RewardAdController next) {
        if (next != expected || !isPendingChange(expected)) {
            return;
        }
        Activity activity = (Activity) activityRef.get();
        // A missing activity counts as return code 2, so the change is abandoned with result -1.
        if ((activity != null ? next.present(activity) : 2) != 1) {
            if (clearPendingChange(expected)) {
                next.release();
                sendChangeAdResult(-1, "", false);
            }
            return;
        }
        CoreAdInstance instance = null;
        boolean switched;
        boolean discard;
        synchronized (stateLock) {
            claim:
            {
                if (!destroyed && pendingChange == expected) {
                    WasmRewardVideoAd myAd = this.rewardAd;
                    if (myAd != null) {
                        // Hand the public ad object over to the new controller unless it was
                        // destroyed meanwhile.
                        boolean handedOver;
                        // Hands the public ad to next, then rechecks destroyed. If the ad was
                        // destroyed in between, the loop resets the reference to null only while
                        // it still points to next, and whichever side clears it releases next.
                        if (!myAd.destroyed.get()) {
                            myAd.controller.set(next);
                            if (!myAd.destroyed.get()) {
                                handedOver = true;
                            } else {
                                AtomicReference controllerRef = myAd.controller;
                                boolean reclaimed;
                                while (true) {
                                    if (controllerRef.compareAndSet(next, null)) {
                                        reclaimed = true;
                                        break;
                                    }
                                    if (controllerRef.get() != next) {
                                        reclaimed = false;
                                        break;
                                    }
                                }
                                if (reclaimed) {
                                    next.release();
                                }
                                handedOver = false;
                            }
                        } else {
                            next.release();
                            handedOver = false;
                        }
                        // A failed handover abandons the change; discard makes next.release() run
                        // below, and release runs only once, so an earlier release here is
                        // harmless.
                        if (!handedOver) {
                            pendingChange = null;
                            changing = false;
                            switched = false;
                            discard = true;
                            break claim;
                        }
                    }
                    // After the handover this controller no longer reports to the listener, and
                    // closing routes its later close through the deferred path in finishClose.
                    pendingChange = null;
                    listener = null;
                    this.rewardAd = null;
                    closing = true;
                    instance = getInstance();
                    discard = false;
                    switched = true;
                } else {
                    switched = false;
                    discard = false;
                }
            }
        }
        if (switched) {
            if (instance != null) {
                // Stores a fresh CallbackRouter for this controller under the old instance id in
                // the runtime's instance state.
                DirichletRuntime.getInstance().putInstanceState(instance.instanceId, new CallbackRouter(this, 5));
            }
            sendChangeAdResult(0, "", true);
            return;
        }
        if (discard) {
            next.release();
        }
    }

    /**
     * Prefers the per-surface export when a surface id above 0 is found, falls back to the
     * instance export, and completes locally whenever neither is available or a call throws.
     */
    public final void sendChangeAdResult(int code, String message, boolean changed) {
        CoreAdInstance instance = getInstance();
        if (instance == null) {
            completeChangeAd(changed);
            return;
        }
        WasmModule module = instance.module;
        boolean hasSurfaceResult = module.hasFunction("on_change_ad_result_surface_instance");
        boolean hasInstanceResult = module.hasFunction("on_change_ad_result_instance");
        if (!hasSurfaceResult && !hasInstanceResult) {
            completeChangeAd(changed);
            return;
        }
        int surfaceId = -1;
        if (hasSurfaceResult) {
            try {
                ArrayList surfaces = DirichletRuntime.getInstance().surfaceRegistry.surfacesForInstance(instance.instanceId);
                // Scans from the last binding backwards: the first attached binding is a fallback,
                // and an attached binding with a host view wins. For bindings [4 with view, 7
                // without], 7 is taken first and then replaced by 4.
                for (int index = surfaces.size() - 1; index >= 0; index--) {
                    SurfaceBinding binding = (SurfaceBinding) surfaces.get(index);
                    if (binding != null && binding.isAttached()) {
                        if (surfaceId < 0) {
                            surfaceId = binding.surfaceId;
                        }
                        if (binding.getHostView() != null) {
                            surfaceId = binding.surfaceId;
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
                completeChangeAd(changed);
                return;
            }
        }
        try {
            // A surface id of 0 or below skips the per-surface call even when the export exists.
            if (surfaceId > 0) {
                module.postVoidCall("on_change_ad_result_surface_instance", Integer.valueOf(instance.instanceId),
                        Integer.valueOf(surfaceId), Integer.valueOf(changed ? 1 : 0), Integer.valueOf(code),
                        message == null ? "" : message);
                return;
            }
            if (hasInstanceResult) {
                module.postVoidCall("on_change_ad_result_instance", Integer.valueOf(instance.instanceId),
                        Integer.valueOf(changed ? 1 : 0), Integer.valueOf(code), message == null ? "" : message);
                return;
            }
            completeChangeAd(changed);
            return;
        } catch (Throwable ignored) {
        }
        completeChangeAd(changed);
    }

    public final void completeChangeAd(boolean changed) {
        // A successful change defers this controller's close unless it is already closed. A failed
        // change clears closing, so finishClose runs a normal close with onAdClose and release.
        synchronized (stateLock) {
            changing = false;
            if (changed) {
                if (!closed) {
                    closing = true;
                }
            } else {
                closing = false;
            }
        }
        finishClose();
    }

    public static void closeAdSurface(int instanceId) {
        BaseAdActivity.releaseSurface(instanceId);
    }

    // -----------------------------------------------------------------------
    // Load result
    // -----------------------------------------------------------------------

    public final void completeLoad() {
        // Hops to the main thread; answers the pending callback only once, and not after release
        // or a failure.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new ControllerTask(this, 0));
            return;
        }
        if (!loadFinished && !destroyed) {
            loadFinished = true;
            loadStarted = false;
            RewardLoadCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onLoaded(this);
            }
        }
    }

    /**
     * The payload is built before the guard, but only the first call to win the compare-and-set
     * sends it; after that, fail reports loadSent true.
     */
    public final void sendLoad(WasmModule module, int instanceId) throws JSONException {
        if (!module.hasFunction("ad_load_instance")) {
            fail(new IllegalStateException("ad_load_instance not found"));
            return;
        }
        JSONObject json = AdRequestJson.toJson(request);
        json.put("media_global_settings", MediaGlobalSettings.globalSettings());
        if (!loadGuard.state.compareAndSet(0, 1)) {
            return;
        }
        module.postCallVoidSync("ad_load_instance", Integer.valueOf(instanceId), "reward", json.toString());
    }

    public final void fail(Exception e) {
        // finish() decides whether this failure still needs reporting; state 1 means the load had
        // already been sent.
        int state = loadGuard.finish();
        if (state == 3) {
            return;
        }
        finishLoad(e, state == 1);
    }

    /**
     * Skips the load guard and reports the failure with the caller's loadSent flag.
     */
    public final void onLoadFailed(Exception e, boolean loadSent) {
        finishLoad(e, loadSent);
    }

    public final void finishLoad(Exception e, boolean loadSent) {
        // Moves to the main thread; on the first failure it releases the detached instance, clears
        // the ready flags and answers the pending callback with onFailed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new ErrorDispatchTask(this, e, loadSent, 5));
            return;
        }
        if (!loadFinished && !destroyed) {
            loadFinished = true;
            loadStarted = false;
            CoreAdInstance instance = detachInstance();
            loaded = false;
            presenting = false;
            if (instance != null) {
                instance.release();
            }
            RewardLoadCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onFailed(e);
            }
        }
    }

    /**
     * Precedence rules: adn_track_id from the map's adn_track_id, then track_id, then the JSON;
     * request_id from the map, then the JSON, then request.requestId; trace_id is only added when
     * absent, from req_uuid or else request_id.
     */
    public final void mergeTrackingParams(JSONObject json) {
        HashMap map = TelemetryQueue.jsonToMap(json);
        // bid_price is added only when the payload has a price key, using the price field parsed
        // just before.
        if (json.has("price")) {
            map.put("bid_price", price);
        }
        String adnTrackId = firstNonEmpty(stringOrEmpty(map.get("adn_track_id")), stringOrEmpty(map.get("track_id")),
                json.optString("adn_track_id", json.optString("track_id", "")));
        if (!TextUtils.isEmpty(adnTrackId)) {
            map.put("adn_track_id", adnTrackId);
        }
        String mapRequestId = stringOrEmpty(map.get("request_id"));
        String requestId = request.requestId;
        String resolvedRequestId = firstNonEmpty(mapRequestId,
                json.optString("request_id", requestId == null ? "" : requestId));
        if (!TextUtils.isEmpty(resolvedRequestId)) {
            map.put("request_id", resolvedRequestId);
        }
        String requestUuid = firstNonEmpty(stringOrEmpty(map.get("req_uuid")), json.optString("req_uuid", ""));
        if (!TextUtils.isEmpty(requestUuid)) {
            map.put("req_uuid", requestUuid);
            if (!map.containsKey("trace_id")) {
                map.put("trace_id", requestUuid);
            }
        } else if (!TextUtils.isEmpty(resolvedRequestId) && !map.containsKey("trace_id")) {
            map.put("trace_id", resolvedRequestId);
        }
        // Replaced under the map's monitor, so getRequestUuid never sees a half-filled map.
        synchronized (params) {
            params.clear();
            params.putAll(map);
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    public final CoreAdInstance getInstance() {
        // Returns null both for a cleared reference and for an instance already marked released.
        CoreAdInstance instance;
        synchronized (instanceLock) {
            instance = (CoreAdInstance) instanceRef.get();
        }
        if (instance == null || instance.released) return null;
        return instance;
    }

    public final CoreAdInstance detachInstance() {
        // Takes and clears the reference in one step under instanceLock, so only one caller gets
        // the instance to release.
        synchronized (instanceLock) {
            CoreAdInstance instance = (CoreAdInstance) instanceRef.get();
            instanceRef = new WeakReference(null);
            return instance;
        }
    }

    public static String stringOrEmpty(Object value) {
        // JSONObject.NULL is treated like null, so a JSON null never becomes the string "null".
        if (value != null && value != JSONObject.NULL) {
            return String.valueOf(value);
        }
        return "";
    }

    public static String firstNonEmpty(String... values) {
        // Empty and null values are both skipped; for ("", null, "x") the result is "x", and
        // all-empty input gives "".
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public static ClientException parseError(String payload) {
        ErrorCodeEnum fallback = ErrorCodeEnum.LOAD_FAILED;
        int code = fallback.getCode();
        String message = "";
        String requestId = "";
        JSONObject json;
        try {
            json = new JSONObject(payload == null ? "{}" : payload);
            if (json.has("code")) {
                // Code mapping: 0 becomes NETWORK_ERROR, -2 becomes NO_AD_FILL, any other
                // non-positive or non-integer code becomes LOAD_FAILED, and positive codes are
                // kept; without a code key, LOAD_FAILED stays.
                int parsedCode = json.optInt("code", Integer.MIN_VALUE);
                if (parsedCode <= 0) {
                    if (parsedCode == 0) {
                        parsedCode = ErrorCodeEnum.NETWORK_ERROR.getCode();
                    } else if (parsedCode == -2) {
                        parsedCode = ErrorCodeEnum.NO_AD_FILL.getCode();
                    } else {
                        parsedCode = fallback.getCode();
                    }
                }
                code = parsedCode;
            }
            message = json.optString("message", "");
        } catch (Throwable ignored) {
            // An unparsable payload keeps the LOAD_FAILED code and an empty request id.
            json = null;
        }
        if (json != null) {
            try {
                requestId = json.optString("request_id", "");
                // With no message, kind is used, or "kind at function" when both are present; if
                // still empty, the code's enum description is used.
                if (TextUtils.isEmpty(message)) {
                    String kind = json.optString("kind", "");
                    String function = json.optString("function", "");
                    if (!TextUtils.isEmpty(kind)) {
                        if (TextUtils.isEmpty(function)) {
                            message = kind;
                        } else {
                            message = kind + " at " + function;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        String description = TextUtils.isEmpty(message) ? ErrorCodeEnum.fromCode(code).getDesc() : message;
        ClientException exception = new ClientException(code, description);
        exception.requestId = requestId;
        return exception;
    }

    public static int errorCode(Exception e, int fallback) {
        // Only a positive ClientException code is returned; every other case gives the fallback.
        if (e instanceof ClientException) {
            int code = ((ClientException) e).code;
            if (code > 0) {
                return code;
            }
        }
        return fallback;
    }

    public static String errorMessage(Exception e) {
        // An empty or null message, or a null exception, falls back to the LOAD_FAILED
        // description.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return ErrorCodeEnum.LOAD_FAILED.getDesc();
    }
}
