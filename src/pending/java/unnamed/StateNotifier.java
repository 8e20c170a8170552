/*
 * Process-wide singleton that holds an int state and listener holders, each with a weak target and
 * an executor. The first getInstance call builds it and schedules a MultiTask with the context on
 * its executor. setState removes holders whose target has been collected, records the value under
 * lock, and then posts an EventRunnable to each holder's executor. Repeating the current value
 * notifies no one after the first setState.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class StateNotifier {
    public static StateNotifier instance;
    /**
     * Stays false until the first setState, so that first call notifies even when the value equals
     * the initial 0.
     */
    public boolean dirty;
    public final Executor executor = Checks.createExecutor();
    public final CopyOnWriteArrayList listeners;
    public final Object lock;
    public int state;

    public StateNotifier(Context context) {
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        this.listeners = copyOnWriteArrayList;
        this.lock = new Object();
        this.state = 0;
        // Runs asynchronously on the executor, so the constructor returns before the task runs.
        this.executor.execute(new MultiTask(16, this, context));
    }

    /**
     * The method and the block lock the same class monitor, which is reentrant. Only the first
     * call's context is used; later contexts are ignored.
     */
    public static synchronized StateNotifier getInstance(Context context) {
        StateNotifier stateNotifier;
        synchronized (StateNotifier.class) {
            if (instance == null) {
                instance = new StateNotifier(context);
            }
            stateNotifier = instance;
        }
        return stateNotifier;
    }

    public final int getState() {
        synchronized (lock) {
            return state;
        }
    }

    public final void setState(int i) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakExecutorHolder weakExecutorHolder = (WeakExecutorHolder) it.next();
            // CopyOnWriteArrayList iterates over a snapshot, so removing entries during this loop
            // is allowed.
            if (weakExecutorHolder.targetRef.get() == null) {
                this.listeners.remove(weakExecutorHolder);
            }
        }
        Iterator it2;
        synchronized (lock) {
            // Example: setState(2) twice notifies once; the second call returns here.
            if (dirty && state == i) {
                return;
            }
            this.dirty = true;
            this.state = i;
            // The snapshot is taken under the lock, so it matches the list at the moment the state
            // changed.
            it2 = this.listeners.iterator();
        }
        // Listeners are notified outside the lock.
        while (it2.hasNext()) {
            WeakExecutorHolder weakExecutorHolder2 = (WeakExecutorHolder) it2.next();
            // Each listener is notified on its own executor, not on the caller's thread.
            weakExecutorHolder2.executor.execute(new EventRunnable(weakExecutorHolder2, 8));
        }
    }
}
