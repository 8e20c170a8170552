package unnamed;

/**
 * Records a single event against its owner at the given timestamp when run.
 */
public final class EventTask2 implements Runnable {
    public final String eventName;
    public final long eventValue;
    public final EventOwner owner;
    public final String eventLabel;
    public final String eventCategory;
    public final long timestamp;

    public EventTask2(EventOwner owner, long timestamp, String eventName, String eventCategory, String eventLabel, long eventValue) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.eventCategory = eventCategory;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
    }

    @Override
    public final void run() {
        EventOwner owner = this.owner;
        long timestamp = this.timestamp;
        String eventName = this.eventName;
        String eventCategory = this.eventCategory;
        String eventLabel = this.eventLabel;
        long eventValue = this.eventValue;
        GAExtras extras = owner.extras;
        // The owner's extras are updated with this timestamp before recording, so extras.current
        // is read after the update.
        extras.update(timestamp);

        try {
            AuthCredential credential = new AuthCredential(eventName, eventCategory, eventLabel, 1);
            owner.recorder.record(credential, 1, owner.extras.current, eventValue);
            owner.listener.onCredential(credential);
        } catch (IllegalArgumentException e) {
            return;
        }

        owner.listener.onStatus(6);
    }
}
