package unnamed;

/**
 * Hears what is posted on the in-process HostEventBus (a game host's or a session's listener).
 */
public interface GameEventListener {
    void onEvent(Object event);
}
