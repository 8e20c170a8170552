package com.tapsdk.tapad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.utils.NetworkUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Owner of the native feed ads of one load: the core instance they send their events through and
 * the ads by id. Once its last ad is removed it shuts down and releases the instance.
 */
public final class AdManager {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;
    /** Held weakly so the manager does not keep the caller's Context alive. */
    public final WeakReference<Context> contextRef;
    /** Keyed by the ad's id in arrival order; touched on the main thread only. */
    public final LinkedHashMap<Integer, NativeFeedAd> feedAds = new LinkedHashMap<>();
    /** Cleared by assigning an empty reference, never null. */
    public volatile WeakReference<CoreAdInstance> runtimeRef = new WeakReference<>(null);

    public AdManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.contextRef = new WeakReference<>(context);
    }

    /** The manager's core instance, or null once it is released. */
    public static CoreAdInstance getRuntime(AdManager manager) {
        CoreAdInstance submission = manager.runtimeRef.get();
        if (submission == null) {
            return null;
        }
        synchronized (submission) {
            return submission.released ? null : submission;
        }
    }

    /** Releases every remaining ad and then the core instance. */
    public void shutdown() {
        for (NativeFeedAd ad : new ArrayList<>(feedAds.values())) {
            ad.releaseResources(false);
        }
        feedAds.clear();
        CoreAdInstance core = runtimeRef.get();
        runtimeRef = new WeakReference<>(null);
        if (core != null) {
            core.release();
        }
    }

    /** An event for the core, named by its type. */
    public static JSONObject createEvent(String type) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
        } catch (Throwable ignored) {
        }
        return event;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0f) density = 1f;
        return Math.round(dp * density);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.getNetworkType(context, false) == 2;
    }
}
