package unnamed;

import java.util.List;

/**
 * The handle that GameHostBridge's register calls return: close() takes the listener out of the
 * registry list it was added to. kind names the list: 10 event listeners, 11 state listeners,
 * 12 config listeners, 13 session observers.
 */
public final class ListenerRegistration implements AutoCloseable {
    public final int kind;
    public final SessionManager registry;
    public final Object listener;

    public ListenerRegistration(int kind, SessionManager registry, Object listener) {
        this.kind = kind;
        this.registry = registry;
        this.listener = listener;
    }

    @Override
    public final void close() {
        List list;
        switch (kind) {
            case 10:
                list = registry.eventListeners;
                break;
            case 11:
                list = registry.stateListeners;
                break;
            case 12:
                list = registry.configListeners;
                break;
            default:
                list = registry.sessionObservers;
                break;
        }
        list.remove(listener);
    }
}
