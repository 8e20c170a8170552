/*
 * Keeps two copies of one value, one per looper. set changes only the main copy. When the value
 * changes, set sends message 40 carrying the new int to the player's internal handler and event 21
 * to the player's listeners. post queues work on the background handler only while that thread is
 * alive. The second constructor instead wraps a TaskQueue and seeds the two copies with different
 * defaults; it leaves mainQueue and listener null.
 */
package unnamed;

import android.os.Looper;

/**
 * Holds one value per looper: reads on the looper of {@link #mainQueue} see {@link #mainValue},
 * reads on the looper of {@link #backgroundQueue} see {@link #backgroundValue}.
 */
public final class DualLooperState {
    public final Object backgroundQueue;
    public Object mainQueue;
    public int version;
    public Object listener;
    public Object mainValue;
    public Object backgroundValue;

    public DualLooperState(
            Object value,
            Looper backgroundLooper,
            Looper mainLooper,
            HandlerFactory handlerFactory,
            PlayerEventForwarder listener
    ) {
        // Both handlers come from the factory, one for each looper. get compares the calling
        // thread's looper against the loopers of these handlers.
        this.backgroundQueue = handlerFactory.createHandler(backgroundLooper, null);
        this.mainQueue = handlerFactory.createHandler(mainLooper, null);
        this.mainValue = value;
        this.backgroundValue = value;
        this.listener = listener;
    }

    public Object get() {
        Looper myLooper = Looper.myLooper();
        if (myLooper == ((LooperHandler) this.mainQueue).handler.getLooper()) {
            return this.mainValue;
        }
        // A read from any looper other than these two fails checkState.
        Checks.checkState(myLooper == ((LooperHandler) this.backgroundQueue).handler.getLooper());
        return this.backgroundValue;
    }

    public void post(Runnable callback) {
        LooperHandler bg = (LooperHandler) this.backgroundQueue;
        // Once the background thread has died, the callback is dropped rather than posted to a
        // dead looper.
        if (!bg.handler.getLooper().getThread().isAlive()) return;
        bg.post(callback);
    }

    public void set(Object newValue) {
        // Only mainValue changes, so backgroundValue keeps its earlier value. The previous value
        // must be non-null for the equals call. Setting a value equal to the current one, for
        // example 3 over 3, sends nothing.
        Object oldValue = this.mainValue;
        this.mainValue = newValue;
        if (!oldValue.equals(newValue)) {
            Object listener = this.listener;

            PlayerState player = ((PlayerEventForwarder) listener).player;

            // The new value must be an Integer and the listener a PlayerEventForwarder, or these
            // casts throw ClassCastException.
            int newInt = (Integer) newValue;
            {
                player.checkThread();
                LooperHandler handler = player.internalPlayer.handler;
                MessageHolder msg = LooperHandler.obtainMessageHolder();
                // The new int travels as the first argument of message 40, and the second argument
                // is 0.
                msg.message = handler.handler.obtainMessage(40, newInt, 0);
                msg.send();
            }
            {
                ListenerDispatcher listeners = player.listeners;
                listeners.sendEvent(21, new ValueChangedEvent(newInt));
            }
        }
    }

    /**
     * Here the TaskQueue itself fills backgroundQueue. mainValue and backgroundValue start from
     * two distinct default objects.
     */
    public DualLooperState(TaskQueue taskRunner) {
        NullChecks.checkParameterNotNull(taskRunner, "taskRunner");
        this.backgroundQueue = taskRunner;
        this.mainValue = ConnectionHandler.DEFAULT_HELPER;
        this.backgroundValue = DefaultValue.INSTANCE;
    }
}
