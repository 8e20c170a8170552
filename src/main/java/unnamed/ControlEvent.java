package unnamed;

/**
 * A control event reported to a ContinuationOwner (EventListenerAdapter builds it): its owner, the
 * action, its detail, a message and a flag.
 */
public final class ControlEvent {
    public final ContinuationOwner owner;
    public final String action;
    public final String detail;
    public final String message;
    public final boolean flag;

    public ControlEvent(ContinuationOwner owner, String action, String detail, String message, boolean flag) {
        this.owner = owner;
        this.action = action;
        this.detail = detail;
        this.message = message;
        this.flag = flag;
    }
}
