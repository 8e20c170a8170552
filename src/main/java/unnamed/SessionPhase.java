package unnamed;

/**
 * Where a DradaBex launch session stands: dispatching to the container, live once the dispatch
 * was accepted, and terminal once it ended (no further event is sent).
 */
public enum SessionPhase {
    DISPATCHING,
    LIVE,
    TERMINAL
}
