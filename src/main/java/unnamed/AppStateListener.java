package unnamed;

/** Hears the app-state changes of AppStateDispatcher; time is the elapsed realtime of the change. */
public interface AppStateListener {
    void reportAppState(AppStateEvent state, long dispatchDelayMs);
}
