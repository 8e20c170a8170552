package unnamed;

/** Receives each session event SessionManager dispatches. */
public interface SessionEventListener {
    void onEvent(SanitizedRecord event);
}
