package unnamed;

/**
 * Attaches a launched game (game, session and launch ids) to its owner's heartbeat at the given
 * timestamp when run.
 */
public final class HeartbeatAttachTask implements Runnable {
    public final String gameId;
    public final long wallClockMillis;
    public final HeartbeatClient owner;
    public final String launchId;
    public final String sessionId;
    public final long timestamp;

    public HeartbeatAttachTask(HeartbeatClient owner, long timestamp, String gameId, String sessionId, String launchId, long wallClockMillis) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.launchId = launchId;
        this.wallClockMillis = wallClockMillis;
    }

    @Override
    public final void run() {
        HeartbeatClient owner = this.owner;
        long timestamp = this.timestamp;
        String gameId = this.gameId;
        String sessionId = this.sessionId;
        String launchId = this.launchId;
        long wallClockMillis = this.wallClockMillis;
        Clock timeline = owner.timeline;
        // The timeline is advanced to this timestamp before recording, so currentTime
        // is read after the update.
        timeline.advanceTo(timestamp);

        try {
            AuthCredential credential = new AuthCredential(gameId, sessionId, launchId, 1);
            owner.foregroundTracker.setSource(credential, 1, owner.timeline.currentTime, wallClockMillis);
            owner.controller.attachSecondary(credential);
        } catch (IllegalArgumentException e) {
            return;
        }

        owner.controller.runCycle(6);
    }
}
