package unnamed;

/**
 * Runs on the heartbeat client once both ready signals of a launch arrived
 * (GameLaunchController.markLaunchSignal): the foreground tracker follows the launch's credential
 * and from now on hands its duration heartbeats to the launch's report.
 */
public final class LaunchHeartbeatTask implements Runnable {
    public final HeartbeatClient client;
    public final AuthCredential credential;
    public final long elapsedRealtime;
    public final long wallClock;
    public final HeartbeatConsumer report;

    public LaunchHeartbeatTask(HeartbeatClient client, AuthCredential credential, long elapsedRealtime, long wallClock,
            HeartbeatConsumer report) {
        this.client = client;
        this.credential = credential;
        this.elapsedRealtime = elapsedRealtime;
        this.wallClock = wallClock;
        this.report = report;
    }

    @Override
    public void run() {
        client.timeline.advanceTo(elapsedRealtime);
        PlaybackTracker tracker = client.foregroundTracker;
        if (!credential.matchesCredential(tracker.source)) {
            // Another game's tracking ends here; its state is unknown until the game reports one.
            tracker.reset();
            tracker.source = credential;
        }
        // A report already attached for this launch keeps its event count.
        if (tracker.listener == null) {
            tracker.listener = report;
        }
        tracker.update(client.timeline.currentTime, wallClock);
    }
}
