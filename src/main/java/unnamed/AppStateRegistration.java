/*
 * Pairs a listener with the dispatcher it was added to, so that close can take exactly that
 * listener out of the dispatcher's listeners.
 */
package unnamed;

/** A listener's place with AppStateDispatcher; close ends it. */
public final class AppStateRegistration {
    public final AppStateDispatcher dispatcher;
    public final AppStateListener listener;

    public AppStateRegistration(AppStateDispatcher dispatcher, AppStateListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    public void close() {
        dispatcher.listeners.remove(listener);
    }
}
