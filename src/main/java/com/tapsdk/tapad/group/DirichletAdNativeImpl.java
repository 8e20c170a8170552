/*
 * Turns public ad calls into mediation work. The six load methods wrap their listener in a
 * delivery object and go through loadAd, which hands the work to ExecutorUtils. Preload and
 * auto-show calls go straight to the MediationAutoPoolShell built with the same context.
 * performLoad checks the context and request, picks an adapter set from the primary and secondary
 * snapshots of ConfigRegistry.store, builds a JSON payload of request facts and device
 * identifiers, and schedules it on DirichletRuntime under a fresh positive request id.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.config.AdapterSet;
import com.tapsdk.tapad.group.config.ConfigRegistry;
import com.tapsdk.tapad.group.config.ConfigSnapshot;
import com.tapsdk.tapad.group.config.ConfigStore;
import com.tapsdk.tapad.group.config.ConfigVersion;
import com.tapsdk.tapad.group.AdGroupLoadListener;
import com.tapsdk.tapad.internal.AdFailureCallback;
import com.tapsdk.tapad.internal.CoreModuleLoadTask;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.runtime.MediaGlobalSettings;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.CorePrepareCallback;
import com.tapsdk.tapad.internal.runtime.CoreRuntimeChecker;
import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.utils.ActivityUtils;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionRunnable2;
import unnamed.CallbackTask2;

public final class DirichletAdNativeImpl implements DirichletAdNative {

    /**
     * Held weakly, so this object does not keep the context alive. Once the context is collected,
     * contextRef.get() returns null, and loadAd and the banner auto-show pass that value on
     * unchecked.
     */
    public final WeakReference<Context> contextRef;

    /**
     * Created once per instance from the same context and this object, and shared by preLoad and
     * all four auto-show methods.
     */
    public final MediationAutoPoolShell shell;

    public DirichletAdNativeImpl(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.shell = new MediationAutoPoolShell(context, this);
    }

    /**
     * The load methods differ only in the AdType and in the delivery wrapper that adapts the
     * listener to the AdFailureCallback that loadAd takes.
     */
    @Override
    public void loadBannerAd(final DirichletAdRequest adRequest, final BannerAdListener l) {
        loadAd(AdType.Banner, adRequest, new BannerDelivery(l));
    }

    @Override
    public void loadExpressFeedAd(final DirichletAdRequest adRequest, final NativeExpressAdListener l) {
        loadAd(AdType.ExpressFeedAd, adRequest, new ExpressFeedDelivery(l));
    }

    @Override
    public void loadInterstitialAd(final DirichletAdRequest adRequest, final InterstitialAdListener l) {
        loadAd(AdType.InterstitialAd, adRequest, new InterstitialDelivery(l));
    }

    @Override
    public void loadNativeFeedAd(final DirichletAdRequest adRequest, final NativeFeedAdListener l) {
        loadAd(AdType.NativeFeedAd, adRequest, new NativeFeedDelivery(l));
    }

    @Override
    public void loadRewardVideoAd(final DirichletAdRequest adRequest, final RewardVideoAdListener l) {
        loadAd(AdType.RewardedAd, adRequest, new RewardDelivery(l));
    }

    @Override
    public void loadSplashAd(final DirichletAdRequest adRequest, final SplashAdListener l) {
        loadAd(AdType.SplashAd, adRequest, new SplashDelivery(l));
    }

    @Override
    public void preLoad(DirichletAdRequest adRequest, int adFormat) {
        // Only adFormat 0x3 triggers a preload; any other value is ignored without a callback.
        if (adFormat == 0x3) {
            shell.preloadAd(adRequest);
        }
    }

    @Override
    public void showBannerAutoAd(DirichletAdRequest adRequest, ViewGroup root, BannerAutoAdListener l) {
        // Unlike the interstitial and reward-video paths, which take a caller-supplied Activity,
        // the banner is shown with the context stored at construction.
        shell.showBanner(adRequest, l, contextRef.get(), root);
    }

    @Override
    public void showInterstitialAutoAd(DirichletAdRequest adRequest, Activity activity, InterstitialAutoAdListener l) {
        shell.showInterstitial(adRequest, activity, l);
    }

    @Override
    public void showRewardVideoAutoAd(DirichletAdRequest adRequest, Activity activity, RewardVideoAutoAdListener l) {
        shell.showRewardVideo(adRequest, activity, l);
    }

    @Override
    public void showSplashAutoAd(DirichletAdRequest adRequest, ViewGroup root, SplashAutoAdListener l) {
        shell.showSplash(adRequest, root, l);
    }

    /**
     * Each load gets a fresh empty JSON object as its extras. If ExecutorUtils.tryExecute returns
     * false, a CallbackTask2 built on the same callback is posted instead.
     */
    public void loadAd(AdType type, final DirichletAdRequest request, final AdFailureCallback l) {
        Context c = contextRef.get();
        JSONObject extras = MediaGlobalSettings.emptyObject();
        if (!ExecutorUtils.tryExecute(new ActionRunnable2(c, type, request, extras, l, 0x7))) {
            ExecutorUtils.post(new CallbackTask2(l, 0x4));
        }
    }

    /**
     * A context that is not an Activity and a destroyed Activity each fail through reportFailure
     * with code -1. A null ad type, a null request or a spaceId of zero or less falls through to
     * the final reportFailure with 200001.
     */
    public static void performLoad(Context context, AdType type, DirichletAdRequest adRequest, JSONObject extras,
            AdFailureCallback l) {
        AdGroupSession task = new AdGroupSession(context, type, adRequest, extras, l);
        Context ctx = task.context.get();
        if (!(ctx instanceof Activity)) {
            task.reportFailure(-1, "context \u5fc5\u987b\u662f Activity", false);
            return;
        }
        if (ActivityUtils.isDestroyed((Activity) ctx)) {
            task.reportFailure(-1, "activity\u5df2\u88ab\u9500\u6bc1", false);
            return;
        }
        if (task.adType != null) {
            DirichletAdRequest checked = task.adRequest;
            if (checked != null && checked.spaceId > 0L) {
                IoniaManager.INSTANCE.startPlaybackIfReady();
                ConfigStore store = ConfigRegistry.store;
                DirichletAdRequest request = task.adRequest;
                AdType adType = task.adType;
                JSONObject settings = task.extras;
                AdGroupLoadListener callback = new AdGroupLoadListener(task);
                // From here on, failures go through the callback with runtime error codes instead
                // of task.reportFailure.
                if (request != null && request.spaceId > 0L && adType != null) {
                    // Picks the primary adapter set. A missing snapshot, a null version or a
                    // version that fails isValid each yield AdapterSet.EMPTY.
                    ConfigSnapshot primary = store.primary;
                    AdapterSet adapters;
                    if (primary == null) {
                        adapters = AdapterSet.EMPTY;
                    } else {
                        ConfigVersion version = primary.version;
                        if (version != null && primary.isValid(version)) {
                            adapters = primary.adapterSet;
                        } else {
                            adapters = AdapterSet.EMPTY;
                        }
                    }
                    // If the primary set is empty, or the store does not report its epoch as
                    // ready, the request ends with -1 sdk_not_initialized. The secondary snapshot
                    // is read only past this point, with the same rules as the primary.
                    if (!adapters.isEmpty() && store.isReady(adapters.epoch)) {
                        ConfigSnapshot secondary = store.secondary;
                        AdapterSet fallback;
                        if (secondary == null) {
                            fallback = AdapterSet.EMPTY;
                        } else {
                            ConfigVersion version = secondary.version;
                            if (version != null && secondary.isValid(version)) {
                                fallback = secondary.adapterSet;
                            } else {
                                fallback = AdapterSet.EMPTY;
                            }
                        }
                        // A primary epoch of zero or less is replaced wholesale by the secondary
                        // set. A positive one keeps the primary unless the secondary is non-empty
                        // with the same epoch, in which case the two lists are merged; a secondary
                        // with a different epoch is dropped.
                        if (adapters.epoch <= 0L) {
                            if (fallback == null) {
                                adapters = AdapterSet.EMPTY;
                            } else {
                                adapters = fallback;
                            }
                        } else if (fallback != null && !fallback.isEmpty() && adapters.epoch == fallback.epoch) {
                            // same epoch: merge both network lists
                            if (!adapters.isEmpty()) {
                                // The TreeSet sorts and removes duplicates, so primary [3, 1] and
                                // secondary [2, 3] at epoch 5 become an unmodifiable [1, 2, 3] at
                                // epoch 5. The isEmpty check above always passes here, because the
                                // primary was already required to be non-empty.
                                TreeSet set = new TreeSet<>(adapters.networks);
                                set.addAll(fallback.networks);
                                fallback = new AdapterSet(adapters.epoch,
                                        Collections.unmodifiableList(new ArrayList<>(set)));
                            }
                            adapters = fallback;
                        }
                        // The epoch is applied with the Activity context before it is tested. A
                        // non-positive epoch is still applied, then fails with -9661
                        // invalid_input.
                        store.applyEpoch(ctx, adapters.epoch);
                        long epoch = adapters.epoch;
                        List networks = adapters.networks;
                        if (request.spaceId > 0L && epoch > 0L) {
                            // From here on, the application context, when there is one, replaces
                            // the Activity for identifier collection and for the runtime check.
                            Context applicationContext = ctx.getApplicationContext();
                            if (applicationContext != null) {
                                ctx = applicationContext;
                            }
                            JSONObject payload;
                            try {
                                JSONObject base = new JSONObject().put("space_id", request.spaceId)
                                        .put("mina_id", request.minaId).put("ad_format", adType.name())
                                        .put("adapter_registry_epoch", epoch);
                                String query = request.query;
                                String userId = request.userId;
                                String extra1 = request.extra1;
                                String rewardName = request.rewardName;
                                // Null strings become empty strings, so every key is present in
                                // request_facts; the numeric reward and size fields are copied
                                // unchanged.
                                JSONObject facts = new JSONObject()
                                        .put("query", query == null ? "" : query)
                                        .put("reward_user_id", userId == null ? "" : userId)
                                        .put("reward_extra", extra1 == null ? "" : extra1)
                                        .put("reward_name", rewardName != null ? rewardName : "")
                                        .put("reward_amount", request.rewardAmount)
                                        .put("accepted_width", request.expressViewAcceptedWidth)
                                        .put("accepted_height", request.expressViewAcceptedHeight);
                                base.put("request_facts", facts);
                                JSONArray readyNetworks = new JSONArray();
                                // Only network values 1 to 5 are kept, each once, in first-seen
                                // order, and nulls and other values are skipped. For example, [3,
                                // null, 3, 7, 1] becomes [3, 1]. Slot 0 of the six-slot array is
                                // never set.
                                boolean[] seen = new boolean[6];
                                if (networks != null) {
                                    for (Integer network : (List<Integer>) networks) {
                                        if (network == null) {
                                            continue;
                                        }
                                        int value = network;
                                        if (value > 0 && value < 6 && !seen[value]) {
                                            seen[value] = true;
                                            readyNetworks.put(value);
                                        }
                                    }
                                }
                                // The same extras object fills both publisher_settings and
                                // request_metadata, and event_time_ms is the wall-clock time when
                                // the payload was built.
                                payload = base.put("ready_networks", readyNetworks).put("publisher_settings", settings)
                                        .put("request_metadata", settings)
                                        .put("android_identifiers",
                                                DeviceInfoUtils.collectIdentifiers(RuntimeState.privacyController, ctx))
                                        .put("event_time_ms", System.currentTimeMillis());
                            } catch (Throwable t) {
                                // Any exception while building the payload, including one from
                                // identifier collection, fails the request with -9661
                                // platform_facts.
                                callback.onFailure(-9661, "platform_facts", null);
                                return;
                            }
                            // This check runs after the payload is built, so an unavailable
                            // runtime fails with -9662 only after identifiers have been collected.
                            if (!CoreRuntimeChecker.getInstance().isAvailable(ctx)) {
                                callback.onFailure(-9662, "runtime_unavailable", null);
                                return;
                            }
                            DirichletRuntime runtime = DirichletRuntime.getInstance();
                            // only positive request ids are used; a wrapped counter is reset to 1
                            while (true) {
                                AtomicInteger counter = MediationRuntimeBridge.requestTokenSequence;
                                int requestId = counter.getAndIncrement();
                                if (requestId > 0) {
                                    // If registration fails, the request was already failed
                                    // through the callback (-9664).
                                    if (!MediationRuntimeBridge.scheduleRequest(requestId, 2, callback)) {
                                        return;
                                    }
                                    // The result callback is registered on every request, after
                                    // the id is scheduled and before the load task is handed to
                                    // runSafely.
                                    runtime.registerCallback("onMediationRuntimeResult", MediationRuntimeBridge.mediationCallback);
                                    CorePrepareCallback requestTask = new CorePrepareCallback(runtime, payload,
                                            requestId);
                                    runtime.runSafely(new CoreModuleLoadTask(requestTask));
                                    return;
                                }
                                // A non-positive id means the counter has passed
                                // Integer.MAX_VALUE. After handing out MAX_VALUE the counter holds
                                // MIN_VALUE; the next call returns MIN_VALUE and leaves MIN_VALUE
                                // + 1. requestId++ reproduces that value, compareAndSet resets the
                                // counter to 1 only if no other thread has moved it, and the loop
                                // retries.
                                requestId++;
                                counter.compareAndSet(requestId, 1);
                            }
                        }
                        // Reached when the epoch chosen after the merge or fallback is not
                        // positive.
                        callback.onFailure(-9661, "invalid_input", null);
                        return;
                    }
                    callback.onFailure(-1, "sdk_not_initialized", null);
                    return;
                }
                callback.onFailure(-9661, "invalid_input", null);
                return;
            }
        }
        // Reached when the ad type is null, the request is null, or its spaceId is zero or less.
        task.reportFailure(200001, "invalid ad request", false);
    }

    /**
     * Wraps code 3006 in a ClientException and reports it through the callback's onFailure.
     */
    public static void failSaturated(AdFailureCallback l) {
        l.onFailure(new ClientException(3006,
                "adapter load executor is saturated"));
    }

    /**
     * A null exception message is passed on as an empty string.
     */
    public static void notifyError(final CommonListener l, ClientException bodyError) {
        l.onError(bodyError.code, bodyError.getMessage() == null ? "" : bodyError.getMessage());
    }
}
