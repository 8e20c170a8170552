package unnamed;

import android.os.IBinder;

/**
 * A game process reported through the relay. AppLifecycleMonitor sends its started and resumed
 * counts, which the relay carries as pid and state.
 */
public final class StateChangeTask implements Runnable {
    public final AppStateDispatcher dispatcher;
    public final long timestamp;
    public final IBinder binder;
    public final int pid;
    public final int state;

    public StateChangeTask(AppStateDispatcher dispatcher, long timestamp, IBinder binder, int pid, int state) {
        this.dispatcher = dispatcher;
        this.timestamp = timestamp;
        this.binder = binder;
        this.pid = pid;
        this.state = state;
    }

    @Override
    public void run() {
        dispatcher.binders.put(binder, new AppStateDispatcher.RemoteState(pid, state, timestamp));
        dispatcher.update(timestamp);
    }
}
