/*
 * Loads express feed ads through a WASM core module and reports the outcome once, on the main
 * thread, to a FeedAdListener. requestLoad starts the module load. checkExports verifies six
 * required exports and queues onRuntimeReady on the runtime worker, which creates a core instance,
 * registers this loader and asks the core to load. Core events reach onWasmEvent, which builds
 * FeedAdItem objects keyed by item_id or routes per-item events to them. The finished and released
 * flags plus loadState keep delivery one-shot. A failure once loadState reaches 1, set just before
 * the load call, yields a locally built fallback ad instead of an error.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MiscUtils;

/**
 * Express Feed 加载器：通过 WASM core 加载信息流广告，并在主线程投递回调。
 */
public final class ExpressFeedLoader implements PluginHandle {
    /**
     * Marker key placed in the fallback item's media_extra_info.
     */
    private static final String KEY_EXTREME = "extreme_fallback";
    /**
     * Moves requestLoad, runWhenReady, reset, onWasmEvent and failLoad onto the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used for publisher setup and device-id storage, and for fallback ads when contextRef has
     * been cleared.
     */
    public final Context appContext;
    /**
     * Weakly held caller context, preferred when building fallback ads so the loader does not keep
     * it alive.
     */
    public final WeakReference<Context> contextRef;
    @Nullable
    public final AdRequest adRequest;

    /**
     * Moved from 0 to 1 right before the load call; finish() returns the state that decides how a
     * failure is reported.
     */
    public final LoadState loadState = new LoadState();

    /**
     * Known items keyed by item_id in insertion order; per-item core events are routed by looking
     * them up here.
     */
    public final LinkedHashMap<Integer, FeedAdItem> feedAds = new LinkedHashMap<>();

    @Nullable
    public TapAdNative.FeedAdListener feedAdListener;
    /**
     * Set once ads, a fallback or an error has been delivered; later results and failures are
     * dropped.
     */
    public boolean finished;
    /**
     * Set once by release and checked before most work, so nothing is delivered after disposal.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Replaced with an empty reference before the instance is released, so getActiveCore stops
     * returning it.
     */
    public volatile WeakReference<CoreAdInstance> runtimeRef = new WeakReference<>(null);

    @Nullable
    public Runnable readyTask;

    public ExpressFeedLoader(@NonNull Context context, @Nullable AdRequest adRequest) {
        this.appContext = context.getApplicationContext();
        this.contextRef = new WeakReference<>(context);
        this.adRequest = adRequest;
    }

    /**
     * Hops to the main thread first so feedAdListener is set there.
     */
    public void requestLoad(@NonNull TapAdNative.FeedAdListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> requestLoad(listener));
            return;
        }
        startLoad(listener);
    }

    private void startLoad(@NonNull TapAdNative.FeedAdListener listener) {
        feedAdListener = listener;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        ExpressFeedLoadCallback callback = new ExpressFeedLoadCallback(this, runtime);
        runtime.runSafely(new CoreModuleLoadTask(callback));
    }

    public void onRuntimeReady(@NonNull DirichletRuntime runtime, @NonNull WasmModule module) {
        try {
            if (!AdnPublisherHolder.INSTANCE.ensureInitialized(appContext, runtime, module)) {
                onLoadFailure(new IllegalStateException("ADN publisher is not initialized"));
                return;
            }
            // The created instance forwards core events to onWasmEvent.
            WeakReference<CoreAdInstance> submissionRef = CoreAdInstance.create(module, this::onWasmEvent);
            CoreAdInstance submission = submissionRef.get();
            if (submission != null) runtimeRef = submissionRef;
            // Covers a release that happened while the module was loading: the new instance is
            // freed at once, and failLoad ignores the failure because released is set.
            if (submission == null || released.get()) {
                if (submission != null) {
                    submission.release();
                }
                onLoadFailure(new IllegalStateException("Core Express Feed instance creation failed"));
                return;
            }
            runtime.registerAdSurface(submission.instanceId, module, this, this);
            JSONObject request = AdRequestJson.toJson(adRequest);
            // If the state is no longer 0, the load call is skipped without any report.
            if (!loadState.state.compareAndSet(0, 1)) return;
            module.postCallVoidSync("ad_load_instance", submission.instanceId, "express_feed", request.toString());
        } catch (Throwable t) {
            onLoadFailure(new RuntimeException("Core Express Feed preparation failed", t));
        }
    }

    /**
     * Stops at the first missing export, so only one failure is reported; onRuntimeReady is queued
     * only if all six exist.
     */
    public void checkExports(@NonNull DirichletRuntime runtime, @NonNull WasmModule module) {
        if (released.get() || finished) return;
        for (String name : new String[]{
                "ad_load_instance", "ad_express_feed_event_instance",
                "ad_express_feed_bidding_instance", "ad_express_feed_is_valid_instance",
                "ad_present_express_feed_template_instance", "ad_render_express_feed_template"
        }) {
            if (!module.hasFunction(name)) {
                onLoadFailure(new IllegalStateException(MiscUtils.concatStrings("Core Express Feed export missing: ", name)));
                return;
            }
        }
        // A false return means onRuntimeReady was never queued on the worker.
        if (!runtime.postToWorker(() -> onRuntimeReady(runtime, module))) {
            onLoadFailure(new IllegalStateException("Core runtime queue unavailable"));
        }
    }

    /**
     * The stored task runs at the end of reset, or immediately if already released; a later call
     * replaces an unrun earlier task, and null clears it.
     */
    public void runWhenReady(@Nullable Runnable task) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> runWhenReady(task));
            return;
        }
        if (released.get()) {
            if (task != null) task.run();
            return;
        }
        readyTask = task;
    }

    @Nullable
    public static CoreAdInstance getActiveCore(@NonNull ExpressFeedLoader loader) {
        CoreAdInstance submission = loader.runtimeRef.get();
        if (submission != null) {
            boolean destroyed;
            synchronized (submission) {
                destroyed = submission.released;
            }
            if (!destroyed) {
                return submission;
            }
        }
        return null;
    }

    public void release() {
        // Only the first call proceeds; released is set before reset runs, so events arriving in
        // between are already dropped.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::reset);
            return;
        }
        reset();
    }

    public void reset() {
        // Destroys items from a copy so the loop does not depend on whether destroy changes
        // feedAds.
        ArrayList<FeedAdItem> snapshot = new ArrayList<>(feedAds.values());
        for (FeedAdItem item : snapshot) {
            item.destroy(false);
        }
        feedAds.clear();
        feedAdListener = null;
        CoreAdInstance core = runtimeRef.get();
        runtimeRef = new WeakReference<>(null);
        if (core != null) {
            core.release();
        }
        // Cleared before running, so a stored task runs at most once.
        Runnable task = readyTask;
        readyTask = null;
        if (task != null) task.run();
    }

    @Override
    public void onWasmEvent(@NonNull String method, @Nullable String payload) {
        // Checked on both threads: before posting and again when the posted call runs.
        if (released.get()) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onWasmEvent(method, payload));
            return;
        }
        switch (method) {
            case "onAdnDidUpdated":
                try {
                    // A null payload is read as an empty object; an empty or absent adn_did is not
                    // stored.
                    String did = new JSONObject(payload == null ? "{}" : payload).optString("adn_did", "");
                    if (!TextUtils.isEmpty(did)) DeviceIdStore.getInstance(appContext).setAdnDid(did);
                } catch (Throwable ignored) {
                    // Malformed callback data is ignored.
                }
                break;
            case "onExpressFeedAdLoaded": {
                ArrayList<TapFeedAd> loaded = new ArrayList<>();
                try {
                    JSONObject response = new JSONObject(payload == null ? "{}" : payload);
                    JSONArray items = response.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item == null) continue;
                            // Items without a positive item_id are skipped, and an id already
                            // known is not added again; ids 3, 0, 3 yield one new ad.
                            int id = item.optInt("item_id", 0);
                            if (id <= 0) {
                                continue;
                            }
                            if (!feedAds.containsKey(id)) {
                                FeedAdItem ad = new FeedAdItem(this, id, item);
                                feedAds.put(id, ad);
                                loaded.add(ad);
                            }
                        }
                    }
                    // Runs after parsing even when no item was new; a missing req_uuid is passed
                    // as an empty string.
                    IoniaManager.INSTANCE.requestResolve(response.optString("req_uuid", ""), "", false, 0L);
                } catch (Throwable t) {
                    onLoadFailure(new IllegalArgumentException("Invalid Express Feed callback", t));
                    return;
                }
                // A batch holding only known or invalid ids counts as empty and fails the load.
                if (loaded.isEmpty()) {
                    onLoadFailure(new IllegalStateException("Core Express Feed returned an empty batch"));
                    return;
                }
                // The new items are already in feedAds, but the listener is not called once
                // released or finished.
                if (released.get() || finished) return;
                finished = true;
                TapAdNative.FeedAdListener listener = feedAdListener;
                // Cleared before the call so the listener hears at most one result.
                feedAdListener = null;
                if (listener != null) listener.onFeedAdLoad(loaded);
                break;
            }
            case "onExpressFeedAdError":
                // Forwarded even after a result was delivered; failLoad then drops it.
                onLoadFailure(RewardAdController.parseError(payload));
                break;
            case "onCoreRuntimeFatal":
            case "onError":
                if (!finished) {
                    onLoadFailure(RewardAdController.parseError(payload));
                }
                break;
            default:
                try {
                    // Any other method is a per-item event: item_id selects the ad, unknown ids
                    // are dropped, and missing data becomes an empty object.
                    JSONObject response = new JSONObject(payload == null ? "{}" : payload);
                    FeedAdItem ad = feedAds.get(response.optInt("item_id", 0));
                    JSONObject data = response.optJSONObject("data");
                    if (ad != null) FeedAdItem.dispatchCoreEvent(ad, method, data == null ? new JSONObject() : data);
                } catch (Throwable ignored) {
                    // Malformed callback data is ignored.
                }
                break;
        }
    }

    public void onLoadFailure(@NonNull Exception error) {
        // Callable from any thread; the report itself is posted to the main thread.
        int state = loadState.finish();
        // State 3 reports nothing; state 1 (load already requested) answers with the fallback ad.
        if (state == 3) return;
        boolean fallback = state == 1;
        mainHandler.post(() -> failLoad(error, fallback));
    }

    public void failLoad(@NonNull Exception error, boolean fallback) {
        // Failures after release or after delivery do nothing.
        if (released.get() || finished) return;
        CoreAdInstance core = runtimeRef.get();
        runtimeRef = new WeakReference<>(null);
        if (core != null) core.release();
        finished = true;
        TapAdNative.FeedAdListener listener = feedAdListener;
        feedAdListener = null;
        if (listener == null) return;
        if (fallback) {
            Context context = contextRef.get();
            listener.onFeedAdLoad(createFallbackAds(context == null ? appContext : context));
            return;
        }
        // The code of INTERNAL_ERROR is passed to errorCode as the default.
        listener.onError(RewardAdController.errorCode(error, ErrorCodeEnum.INTERNAL_ERROR.getCode()), RewardAdController.errorMessage(error));
    }

    @NonNull
    public static List<TapFeedAd> createFallbackAds(@NonNull Context context) {
        // The fallback item is owned by a fresh loader with space id 0, which never starts a load.
        ExpressFeedLoader owner = new ExpressFeedLoader(
                context,
                new AdRequest.Builder().withSpaceId(0).build()
        );
        JSONObject item = new JSONObject();
        try {
            // The fixed id 1 is also the feedAds key used below.
            item.put("item_id", 1);
            item.put("title", "精彩内容");
            item.put("description", "更多内容即将呈现");
            item.put("image_mode", 1);
            item.put("interaction_type", 0);
            item.put("preferred_width_dp", 375);
            item.put("preferred_height_dp", 162);
        } catch (Throwable ignored) {
        }
        JSONObject image = new JSONObject();
        // An android.resource URI that names the bundled fallback drawable by package and resource
        // id.
        String imageUrl = android.content.ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + R.drawable.tapad_feed_extreme_fallback;
        try {
            image.put("image_url", imageUrl);
            image.put("width", 360);
            image.put("height", 162);
        } catch (Throwable ignored) {
        }
        JSONArray images = new JSONArray();
        images.put(image);
        try {
            item.put("images", images);
        } catch (Throwable ignored) {
        }
        JSONObject mediaExtra = new JSONObject();
        try {
            mediaExtra.put(KEY_EXTREME, true);
            mediaExtra.put("render_owner", "sdk");
            item.put("media_extra_info", mediaExtra);
        } catch (Throwable ignored) {
        }
        FeedAdItem fallback = new FeedAdItem(owner, 1, item);
        fallback.extremeFallback = true;
        // Registered in the owner's map so that item_id lookups on that loader find it.
        owner.feedAds.put(fallback.itemId, fallback);
        return Collections.singletonList(fallback);
    }

    @NonNull
    public static JSONObject buildTypeObject(@NonNull String type) {
        JSONObject value = new JSONObject();
        try {
            value.put("type", type);
        } catch (Throwable ignored) {
        }
        return value;
    }

    /**
     * A non-positive density counts as 1; 375 dp at density 2.75 gives 1031.25, rounded to 1031.
     */
    public static int dpToPx(@NonNull Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0f) density = 1f;
        return Math.round(dp * density);
    }
}
