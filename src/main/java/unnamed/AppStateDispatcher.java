package unnamed;

import android.os.IBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The main process's app state. It adds this process's activity counts to the counts that game
 * processes report through the lifecycle relay: a resumed activity anywhere makes the app active
 * (1), a started one inactive (2), none background (3). Listeners hear when the app starts, goes
 * to the background or comes back.
 * All work runs in order on one queue, so the fields are only touched from its thread.
 */
public final class AppStateDispatcher {
    public static final AppStateDispatcher instance = new AppStateDispatcher();

    /** Work waiting for the queue's thread. */
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    /** Game processes registered with the relay, by their client binder. */
    public final HashMap<IBinder, RemoteState> binders = new HashMap<IBinder, RemoteState>();
    /** The processes that were there before the running launch; their death does not end it. */
    public final HashSet<IBinder> keptBinders = new HashSet<IBinder>();
    /** A game launch is under way. */
    public boolean active;
    /** The queue's thread is draining; cleared to stop the drain. */
    public boolean running;

    public final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();
    /** This process's own started and resumed activities. */
    public int startedCount;
    public int resumedCount;
    /** The state last told to listeners; 0 before the first. */
    public int appState;
    public int sequence;

    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "app-state");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            while (true) {
                Runnable task;
                synchronized (AppStateDispatcher.this) {
                    task = running ? queue.poll() : null;
                    if (task == null) {
                        running = false;
                        return;
                    }
                }
                task.run();
            }
        }
    };

    public void post(Runnable task) {
        boolean start;
        synchronized (this) {
            queue.add(task);
            start = !running;
            running = true;
        }
        if (start) {
            executor.execute(drain);
        }
    }

    public void enqueue(Runnable task) {
        post(task);
    }

    public void execute(Runnable task) {
        post(task);
    }

    public void dispatch(Runnable task) {
        post(task);
    }

    public void submit(Runnable task) {
        post(task);
    }

    /** The listener hears every change from now on, until the handle is closed. */
    public AppStateRegistration register(AppStateListener listener) {
        listeners.add(listener);
        return new AppStateRegistration(this, listener);
    }

    /**
     * Recomputes the app state at time (elapsed realtime) and tells the listeners when it moved
     * into or out of the background.
     */
    public void update(long time) {
        int started = startedCount;
        int resumed = resumedCount;
        for (RemoteState remote : binders.values()) {
            started += remote.startedCount;
            resumed += remote.resumedCount;
        }
        int state = resumed > 0 ? 1 : started > 0 ? 2 : 3;
        int previous = appState;
        if (state == previous) {
            return;
        }
        appState = state;
        int eventType;
        if (previous == 0) {
            eventType = 1;
        } else if (state == 3) {
            eventType = 2;
        } else if (previous == 3) {
            eventType = 3;
        } else {
            // Between active and inactive the app stays in the foreground: nothing to report.
            return;
        }
        sequence++;
        AppStateEvent event = new AppStateEvent(eventType, state, sequence, 0);
        for (AppStateListener listener : listeners) {
            listener.reportAppState(event, time);
        }
    }

    /** The activity counts a game process last reported through the relay, and when. */
    public static final class RemoteState {
        public final int startedCount;
        public final int resumedCount;
        public final long timestamp;

        public RemoteState(int startedCount, int resumedCount, long timestamp) {
            this.startedCount = startedCount;
            this.resumedCount = resumedCount;
            this.timestamp = timestamp;
        }
    }
}
