/*
 * Runs a Callable either at once on the caller's thread or on a shared cached thread pool, stores
 * its SourceWrapper outcome (value or exception) once, and then posts a TaskRunnable3 to the main
 * looper. Listeners added after the outcome exists are called immediately on the adding thread and
 * are also kept in insertion-ordered sets.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncResultTask {
    public static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    public final LinkedHashSet successListeners = new LinkedHashSet<>(1);
    public final LinkedHashSet failureListeners = new LinkedHashSet<>(1);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile SourceWrapper result = null;

    /**
     * With runNow the callable runs here; any throw, including a failed cast of its return value,
     * is stored as the failure outcome.
     */
    public AsyncResultTask(Callable callable, boolean runNow) {
        if (runNow) {
            try {
                setResult((SourceWrapper) callable.call());
                return;
            } catch (Throwable e) {
                setResult(new SourceWrapper(e));
                return;
            }
        }
        AsyncResultTask.DEFAULT_EXECUTOR.execute(new CallableRunnable(this, callable));
    }

    public final synchronized void addFailureListener(ResultCallback listener) {
        // An existing failure is delivered at once; the listener is still added, and a second add
        // of the same listener calls it again but leaves one set entry.
        if (result != null && result.exception != null) {
            listener.onResult(result.exception);
        }
        failureListeners.add(listener);
    }

    public final synchronized void addSuccessListener(ResultCallback listener) {
        if (result != null && result.value != null) {
            listener.onResult(result.value);
        }
        successListeners.add(listener);
    }

    public final void setResult(SourceWrapper result) {
        // A second call throws IllegalStateException, so the outcome is fixed once set.
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        }
        this.result = result;
        mainHandler.post(new TaskRunnable3(this, 20));
    }
}
