package unnamed;

/**
 * Takes a control event to handle on the main thread (EventListenerAdapter reports through it).
 */
public interface ContinuationOwner {
    void runOnMainThread(ControlEvent event);
}
