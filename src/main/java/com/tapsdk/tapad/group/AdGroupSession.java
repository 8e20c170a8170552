/*
 * Tracks one ad-slot request from load command to final result and ends it once. finish flips the
 * finished flag, so only its first caller flushes latency facts, destroys the native scheduler and
 * releases the pending plan. reportLoaded and reportFailure build telemetry params and post the
 * listener callback through ExecutorUtils only if their finish call won. Fields written from the
 * listener and scheduler side are volatile, and delayByType is read and cleared inside
 * synchronized flushDelays.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.internal.AdFailureCallback;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

// 承接一次 Rust 广告位链路。
public final class AdGroupSession {
    public final DirichletAdRequest adRequest;
    public final JSONObject extras;
    public final AdType adType;
    public final AdFailureCallback listener;
    public final WeakReference<Context> context;
    public final RequestTracker stats = new RequestTracker();

    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final long startTimeMs = System.currentTimeMillis();

    public volatile String requestId = "";
    public volatile boolean fromCache;
    public volatile LoadPlan pendingPlan;
    public volatile long schedulerHandle;
    /**
     * Keys are event types and values are millisecond start times, turned into delays when
     * flushed.
     */
    public final HashMap delayByType = new HashMap<>();

    public AdGroupSession(Context ctx, AdType type, DirichletAdRequest req, JSONObject ext, AdFailureCallback l) {
        context = new WeakReference<>(ctx);
        adType = type;
        adRequest = req;
        extras = ext;
        listener = l;
    }

    public final void reportLoaded(final ArrayList results) {
        HashMap params = AdapterHelper.buildRequestParams(requestId, adRequest, adType);
        params.put("count", results.size());
        params.put("delay", Math.max(0L, System.currentTimeMillis() - startTimeMs));
        // Event 3 marks success and passing true releases the plan through completeRequest; an
        // already finished session sends no callback.
        if (!finish(true, 3, params)) return;

        IoniaManager.INSTANCE.requestResolve(requestId, "", false, 0L);
        ExecutorUtils.post(() -> notifySuccess(results));
    }

    public final void notifySuccess(List results) {
        AdFailureCallback l = listener;
        if (l != null) l.onSuccess(results);
    }

    public final void reportFailure(int code, String errMsg, boolean inHub) {
        HashMap params = AdapterHelper.buildRequestParams(requestId, adRequest, adType);
        AdapterHelper.putErrorInfo(params, code, errMsg);
        params.put("delay", Math.max(0L, System.currentTimeMillis() - startTimeMs));
        if (!finish(inHub, 2, params)) return;

        ExecutorUtils.post(() -> notifyError(code, errMsg));
    }

    public final void notifyError(int code, String errMsg) {
        AdFailureCallback l = listener;
        if (l != null) l.onFailure(new ClientException(code, errMsg));
    }

    public final boolean finish(boolean onDispatcherThread, int eventType, HashMap params) {
        if (!finished.compareAndSet(false, true)) return false;
        // The cache flag counts only for failures (event 2).
        stats.onFinished(requestId, fromCache && eventType == 2);
        // The field is cleared before destroy so the session no longer holds the released handle.
        long h = schedulerHandle;
        schedulerHandle = 0L;
        if (h != 0L) SchedulerNativeBridge.destroy(h);

        LoadPlan pin = pendingPlan;
        pendingPlan = null;
        try {
            flushDelays(fromCache);
            if (!requestId.isEmpty()) {
                TelemetryReporter.enqueueFact(eventType, params);
            }
            return true;
        } finally {
            if (pin != null) {
                if (onDispatcherThread) {
                    MediationRuntimeBridge.completeRequest(pin.requestId);
                } else {
                    RuntimeBridge.failRequest(pin.requestId);
                }
            }
        }
    }

    public final synchronized void flushDelays(boolean fromCache) {
        long now = System.currentTimeMillis();
        boolean empty = delayByType.isEmpty();
        for (Map.Entry<Integer, Long> entry : (Set<Map.Entry<Integer, Long>>) delayByType.entrySet()) {
            int eventType = entry.getKey();
            // Example: an entry (3, 1000) flushed at now 1250 queues fact 72 with delay 250; types
            // other than 2, 3 and 4 map to 0, which trackLatency drops.
            int factType = eventType == 2
                    ? 70
                    : eventType == 3
                    ? 72
                    : eventType == 4
                    ? 68
                    : 0;
            trackLatency(factType, Math.max(0L, now - entry.getValue()));
        }
        delayByType.clear();

        // Summary facts go out when the result came from cache or any delay was recorded: 65 and
        // 66, plus 73 for cache or 74 otherwise.
        if (fromCache || !empty) {
            trackLatency(65, -1L);
            int firstEvent = fromCache ? 73 : 74;
            trackLatency(firstEvent, -1L);
            trackLatency(66, 0L);
        }
    }

    public final void trackLatency(int eventType, long delayMs) {
        // Nothing is sent until a request id is known.
        if (eventType <= 0 || requestId.isEmpty()) return;
        HashMap params = AdapterHelper.buildRequestParams(requestId, adRequest, adType);
        params.put("ad_request_time", startTimeMs);
        // A negative delay, such as the -1 above, leaves the delay key out.
        if (delayMs >= 0L) {
            params.put("delay", delayMs);
        }
        TelemetryReporter.enqueueFact(eventType, params);
    }
}
