/*
 * Static helpers that move work onto the main looper. The two factories wrap a main-looper Handler
 * in a HandlerExecutor. armWatchdog posts a delayed task and returns a handle over it, and
 * dispatchOnMain either runs a task inline or queues it.
 */
package com.tapsdk.tapad.internal.runtime.fallback;

import android.os.Handler;
import android.os.Looper;

import unnamed.DispatchAdapter;
import unnamed.HandlerExecutor;

/**
 * Main-looper dispatch helpers for the fallback runtime.
 */
public abstract class FallbackDispatchers {
    public static MainDispatcher createMainDispatcher() {
        return new HandlerExecutor(new Handler(Looper.getMainLooper()));
    }

    public static Scheduler createScheduler() {
        return new HandlerExecutor(new Handler(Looper.getMainLooper()));
    }

    /**
     * Throws instead of returning a handle when the delay is negative or the Handler refuses the
     * post, so a returned handle always refers to a task that was queued.
     */
    public static Cancellable armWatchdog(Handler handler, Runnable task, long delayMs) {
        if (delayMs < 0L || !handler.postDelayed(task, delayMs)) {
            throw new IllegalStateException("fallback watchdog cannot be armed");
        }
        return new DispatchAdapter(6, handler, task);
    }

    public static void cancelCallbacks(Handler handler, Runnable task) {
        handler.removeCallbacks(task);
    }

    public static void dispatchOnMain(Handler handler, Runnable task) {
        // On the main thread the task runs synchronously, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        // Off the main thread the task is queued; a refused post is reported as an error.
        if (!handler.post(task)) {
            throw new IllegalStateException("fallback main dispatcher is unavailable");
        }
    }
}
