package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process bus between the home page's game host, the launcher's sessions and the game
 * runtimes: a notice posted here reaches every listener registered at that moment, on the
 * poster's thread. Listeners leave when their host or session closes.
 */
public final class HostEventBus {
    private static final CopyOnWriteArrayList<GameEventListener> gameListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<GameEventListener> sessionListeners = new CopyOnWriteArrayList<>();

    private HostEventBus() {
    }

    public static void registerGameListener(GameEventListener listener) {
        if (listener != null) {
            gameListeners.addIfAbsent(listener);
        }
    }

    public static void unregisterGameListener(GameEventListener listener) {
        gameListeners.remove(listener);
    }

    public static void registerSessionListener(GameEventListener listener) {
        if (listener != null) {
            sessionListeners.addIfAbsent(listener);
        }
    }

    public static void unregisterSessionListener(GameEventListener listener) {
        sessionListeners.remove(listener);
    }

    public static void post(Object event) {
        for (GameEventListener listener : gameListeners) {
            listener.onEvent(event);
        }
        for (GameEventListener listener : sessionListeners) {
            listener.onEvent(event);
        }
    }
}
