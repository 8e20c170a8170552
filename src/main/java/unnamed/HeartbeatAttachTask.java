package unnamed;

/**
 * Records a single event against its owner at the given timestamp when run.
 */
public final class HeartbeatAttachTask implements Runnable {
    public final String eventName;
    public final long eventValue;
    public final HeartbeatClient owner;
    public final String eventLabel;
    public final String eventCategory;
    public final long timestamp;

    public HeartbeatAttachTask(HeartbeatClient owner, long timestamp, String eventName, String eventCategory, String eventLabel, long eventValue) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.eventCategory = eventCategory;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
    }

    @Override
    public final void run() {
        HeartbeatClient owner = this.owner;
        long timestamp = this.timestamp;
        String eventName = this.eventName;
        String eventCategory = this.eventCategory;
        String eventLabel = this.eventLabel;
        long eventValue = this.eventValue;
        Clock extras = owner.timeline;
        // The timeline is advanced to this timestamp before recording, so currentTime
        // is read after the update.
        extras.advanceTo(timestamp);

        try {
            AuthCredential credential = new AuthCredential(eventName, eventCategory, eventLabel, 1);
            owner.foregroundTracker.setSource(credential, 1, owner.timeline.currentTime, eventValue);
            owner.controller.attachSecondary(credential);
        } catch (IllegalArgumentException e) {
            return;
        }

        owner.controller.runCycle(6);
    }
}
