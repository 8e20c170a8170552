package unnamed;

/**
 * Receives a reported control event: its source, action, detail, a flag and a message
 * (EventListenerAdapter hands it to its ContinuationOwner as a ControlEvent).
 */
public interface EventListener {
    void report(String source, String action, String detail, boolean flag, String message);
}
