/*
 * Adapts EventListener reports onto a ContinuationOwner. Each report is wrapped as a ControlEvent
 * carrying action, detail, message and flag, and is handed to the owner's runOnMainThread; source
 * is not forwarded.
 */
package unnamed;

public final class EventListenerAdapter implements EventListener {
    public final ContinuationOwner target;

    public EventListenerAdapter(ContinuationOwner continuationOwner) {
        this.target = continuationOwner;
    }

    @Override
    public final void report(String source, String action, String detail, boolean flag, String message) {
        ContinuationOwner continuationOwner = this.target;
        continuationOwner.runOnMainThread(new ControlEvent(continuationOwner, action, detail, message, flag));
    }
}
