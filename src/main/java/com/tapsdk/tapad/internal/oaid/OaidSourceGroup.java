/*
 * Starts fetch on every source of a fixed list at once and runs a completion Runnable at most
 * once, either when the last source reports back or when a 15-second timer fires first. A shared
 * count of pending sources and a shared completed flag decide which path runs it, and a per-source
 * flag keeps one source from counting twice. The timer is cancelled when the last source finishes.
 * All groups share one scheduler thread for their timers.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CodeUtils;
import unnamed.NamedThreadFactory;
import unnamed.SourceCallback;
import unnamed.TimeoutRunnable;

/**
 * OAID 来源组
 * 并行向各来源获取 OAID，全部完成或 15 秒超时后执行一次回调
 */
public final class OaidSourceGroup {

    public final List sources;
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(20));

    public OaidSourceGroup(ArrayList sources) {
        // The list is copied and wrapped as unmodifiable, so it cannot change after construction.
        this.sources = Collections.unmodifiableList(new ArrayList(sources));
    }

    public final void fetchAll(final Context context, final Runnable callback) {
        // With no sources, the callback runs at once on the calling thread.
        if (sources.isEmpty()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(sources.size());
        final AtomicBoolean completed = new AtomicBoolean(false);
        // The timeout is scheduled only when there is a callback; without one the sources are
        // still started but nothing is notified.
        final ScheduledFuture timeoutFuture = callback != null
                ? scheduler.schedule(new TimeoutRunnable(completed, remaining, callback, 17), 15000L, TimeUnit.MILLISECONDS)
                : null;
        for (final OaidSource source : (List<OaidSource>) sources) {
            // A per-source flag, so that a source reporting twice, or throwing after it has
            // reported, counts down only once.
            final AtomicBoolean sourceCompleted = new AtomicBoolean(false);
            try {
                final SourceCallback resultCallback = new SourceCallback(
                        sourceCompleted, remaining, completed, timeoutFuture, callback);
                source.fetch(context, resultCallback);
            } catch (Throwable th) {
                // A source that throws from fetch counts as finished with no OAID, so it cannot
                // hold up completion.
                OaidSourceGroup.finishIfLast(sourceCompleted, remaining, completed, timeoutFuture, callback, "");
            }
        }
    }

    /** 超时时执行一次回调 */
    public static void completeOnce(AtomicBoolean completed, AtomicInteger remaining, Runnable callback) {
        // completed settles the race with finishIfLast: whichever path flips it first runs the
        // callback.
        if (completed.compareAndSet(false, true)) {
            remaining.get();
            callback.run();
        }
    }

    /** 单个来源完成处理：最后一个来源完成时取消超时并执行一次回调 */
    public static void finishIfLast(AtomicBoolean sourceCompleted, AtomicInteger remaining, AtomicBoolean completed, ScheduledFuture timeoutFuture, Runnable callback, String oaid) {
        // With three sources, remaining goes 3, 2, 1, 0; only the call that reaches 0 cancels the
        // timer and runs the callback, unless the timeout already did.
        if (sourceCompleted.compareAndSet(false, true) && remaining.decrementAndGet() == 0 && callback != null) {
            if (timeoutFuture != null) {
                // cancel(false) does not interrupt a timeout task already running; the completed
                // flag still blocks a second callback.
                timeoutFuture.cancel(false);
            }
            if (completed.compareAndSet(false, true)) {
                callback.run();
            }
        }
    }

    /** 创建超时调度用的守护线程 */
    public static Thread createCompletionThread(Runnable task) {
        return CodeUtils.newDaemonThread(task, "TapAd-OaidCompletion", true);
    }
}
