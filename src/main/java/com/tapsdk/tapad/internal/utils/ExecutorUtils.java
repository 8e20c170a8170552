package com.tapsdk.tapad.internal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: the main thread, and one bounded pool for background work. A task the pool
 * refuses (queue full, or shut down) is reported as false, so callers can fail at once instead of
 * waiting for work that never runs.
 */
public final class ExecutorUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final AtomicInteger THREAD_IDS = new AtomicInteger();

    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(256), runnable -> {
        Thread thread = new Thread(runnable, "TapAd-Worker-" + THREAD_IDS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private ExecutorUtils() {
    }

    /** Always posts, even from the main thread, so the task runs after the caller returns. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** Runs at once on the main thread, otherwise posts there. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static boolean execute(Runnable task) {
        try {
            POOL.execute(task);
            return true;
        } catch (RejectedExecutionException refused) {
            return false;
        }
    }

    public static boolean tryExecute(Runnable task) {
        return execute(task);
    }

    public static boolean submit(Runnable task) {
        return execute(task);
    }

    /**
     * Computes on the pool and hands the result (or the failure) to the callback on the pool thread;
     * a refused task fails at once with a RejectedExecutionException.
     */
    public static boolean submit(java.util.concurrent.Callable<?> task, ResultCallback callback) {
        boolean queued = execute(() -> {
            Object result;
            try {
                result = task.call();
            } catch (Exception error) {
                callback.onError(error);
                return;
            }
            callback.onSuccess(result);
        });
        if (!queued) {
            callback.onError(new RejectedExecutionException("executor saturated"));
        }
        return queued;
    }

    public static boolean trySubmit(Runnable task) {
        return execute(task);
    }

    public static boolean runInBackground(Runnable task) {
        return execute(task);
    }
}
