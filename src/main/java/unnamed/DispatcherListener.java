package unnamed;

/**
 * Kind 1: the app-state dispatcher's hold on a heartbeat client, set as the client's listener
 * while the bridge is up and dropped when it shuts down or the client stops.
 */
public final class DispatcherListener {
    public final AppStateDispatcher dispatcher;
    public final int kind;

    public DispatcherListener(AppStateDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }
}
