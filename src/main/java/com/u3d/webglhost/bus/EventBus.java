/*
 * Process-wide singleton mapping a process id to an EventChannel, which maps an event name to one
 * shared LiveEvent, so lookups with the same process id and name return the same instance. It also
 * owns the main-thread Handler that LiveEventImpl posts to from other threads, and two executors,
 * the cached one running non-immediate observer callbacks.
 */
package com.u3d.webglhost.bus;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

    private final Object lock = new Object();
    /**
     * Keyed by EventKey.processId; channels are created on first lookup and nothing here removes
     * them.
     */
    private final Map<String, EventChannel> channels = Collections.synchronizedMap(new HashMap<>());

    public static final class EventChannel {

        public final Map<String, LiveEvent<?>> events = Collections.synchronizedMap(new HashMap<>());


        public EventChannel(EventKey key) {
            // The channel starts with the event for the key that created it, so the first getEvent
            // on it finds that event already present.
            if (!events.containsKey(key.name)) {
                events.put(key.name, new LiveEventImpl(key));
            }
        }

        public <T> LiveEvent<T> getEvent(EventKey key) {
            // Single-call map read first, then a re-check under the map lock, so callers racing on the
            // same name share one instance; the cast does not check T.
            if (events.containsKey(key.name)) {
                return (LiveEvent<T>) events.get(key.name);
            }

            synchronized (events) {
                if (events.containsKey(key.name)) {
                    return (LiveEvent<T>) events.get(key.name);
                }
                LiveEvent<T> result = new LiveEventImpl<>(key);
                events.put(key.name, result);
                return result;
            }
        }

    }

    /**
     * Threads are created as needed and reused, so non-immediate callbacks may run concurrently
     * and out of order.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public ExecutorService getAsyncExecutor() {
        return asyncExecutor;
    }

    /**
     * Runs submitted tasks one at a time, in submission order.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public ExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    public static class EventBusHolder {

        /**
         * Created when EventBusHolder is first loaded, which the JVM does once and thread-safely.
         */
        private final static EventBus instance = new EventBus();

        private EventBusHolder() {
        }

        public static EventBus getInstance() {
            return instance;
        }
    }

    public static EventBus getInstance() {
        return EventBusHolder.getInstance();
    }

    private EventBus() {
    }

    public <T> LiveEvent<T> getEvent(EventKey key) {
        // Same double-checked pattern as EventChannel.getEvent: an unlocked read, then a re-check
        // and insert under the map's own lock, so racing callers end with one channel per process
        // id.
        EventChannel channel = channels.containsKey(key.processId) ? channels.get(key.processId) : null;
        if (channel == null) {
            synchronized (channels) {
                if (channels.containsKey(key.processId)) {
                    channel = channels.get(key.processId);
                } else {
                    channel = new EventChannel(key);
                    channels.put(key.processId, channel);
                }
            }
        }
        assert channel != null;
        return channel.getEvent(key);
    }

    private volatile Handler mainHandler;

    public Handler getMainHandler() {
        // Built on first use; volatile plus the re-check under lock keeps two threads from
        // creating two handlers.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    // Uses an asynchronous handler where the platform supports it.
    private static Handler createHandler(Looper looper) {
        // Handler.createAsync (API 28+) marks posted messages asynchronous, so synchronization
        // barriers do not hold them back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        }
        return new Handler(looper);
    }
}
