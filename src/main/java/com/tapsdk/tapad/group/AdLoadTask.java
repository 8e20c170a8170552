/*
 * Runs one route's load for a scheduler round and reports at most one outcome to the round, tagged
 * with the task's index. start records the round and index, arms an optional timeout on a shared
 * timer, then calls the route's loader with this task as its callback. The first of success,
 * failure, a thrown exception or the timeout settles the task, and every later one is ignored. On
 * success, each loaded AdData is tagged with its network and the runtime's binding before the
 * round sees the list.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Loads one route through its network's loader for a scheduled round. A route with a positive
 * timeout that has not answered by then counts as failed (code 3007); a late answer is dropped.
 */
public final class AdLoadTask implements AdapterLoadCallback<Object> {
    /**
     * One timer thread serves the timeouts of every task, so a timeout's onFailure runs on that
     * thread rather than the loader's.
     */
    private static final ScheduledExecutorService timer = new ScheduledThreadPoolExecutor(1,
            AdapterHelper::newAdapterThread);

    public final long schedulerHandle;
    public final Context context;
    public final AdLoaderHolder holder;
    public final DirichletAdRequest request;
    public final LoadPlan plan;
    public final AdGroupSession session;
    /**
     * Flips once from false to true, on the first outcome, which lets the timer thread and the
     * loader's thread race without reporting twice.
     */
    private final AtomicBoolean settled = new AtomicBoolean(false);
    private SchedulerRun run;
    private int index;
    private ScheduledFuture<?> timeout;

    public AdLoadTask(long schedulerHandle, Context context, AdLoaderHolder holder, DirichletAdRequest request,
            LoadPlan plan, AdGroupSession session) {
        this.schedulerHandle = schedulerHandle;
        this.context = context;
        this.holder = holder;
        this.request = request;
        this.plan = plan;
        this.session = session;
    }

    public void start(SchedulerRun run, int index) {
        this.run = run;
        this.index = index;
        long timeoutMs = holder.route.timeoutMs;
        // With a timeout of 0 or less, nothing is armed, and the task waits for the loader however
        // long it takes.
        if (timeoutMs > 0L) {
            timeout = timer.schedule(() -> onFailure(3007, plan.requestId + ", route "
                    + holder.route.routeKey + " timed out"), timeoutMs, TimeUnit.MILLISECONDS);
        }
        // The timeout is armed before load runs, so a loader that answers synchronously still
        // finds and cancels it in settle.
        try {
            holder.loader.load(context, holder.route, request, this);
        } catch (Throwable t) {
            // A loader that throws is reported as failure 3006 through the same settle path, so a
            // later answer from it is dropped.
            onFailure(3006, t.getMessage());
        }
    }

    @Override
    public void onSuccess(List<?> sessions) {
        if (settle()) {
            bind(sessions);
            run.onLoaded(index, sessions);
        }
    }

    /** Each ad the route loaded gets its network, and from the core its track id and show handle. */
    private void bind(List<?> ads) {
        for (Object ad : ads) {
            // Results that are not AdData get no binding, but they still reach run.onLoaded in the
            // list.
            if (!(ad instanceof AdData)) {
                continue;
            }
            AdData data = (AdData) ad;
            data.networkType = holder.route.network;
            JSONObject binding = RuntimeBridge.bindLoadedAd(plan.requestId, holder.route.routeKey,
                    holder.route.network.getValue());
            // With no binding, trackId and the show handle keep whatever values they already had.
            if (binding != null) {
                data.trackId = binding.optString("track_id", null);
                data.nativeHandle.set(binding.optLong("ad_handle", 0L));
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (settle()) {
            run.onFailed(index, code, message);
        }
    }

    private boolean settle() {
        if (!settled.compareAndSet(false, true)) {
            return false;
        }
        if (timeout != null) {
            // The timeout is cancelled without interruption; if it is already running, its own
            // settle call returns false and it reports nothing.
            timeout.cancel(false);
        }
        return true;
    }
}
