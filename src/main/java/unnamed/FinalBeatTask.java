package unnamed;

/**
 * The heartbeat client's last step when the bridge shuts down: the timeline moves to the cutoff,
 * the foreground tracker stops counting there, and the session freezes its segments and sends what
 * it holds (stop), then releases its native owner (close).
 */
public final class FinalBeatTask implements Runnable {
    public final HeartbeatClient client;
    public final long cutoff;
    public final int kind;

    public FinalBeatTask(HeartbeatClient client, long cutoff, int kind) {
        this.client = client;
        this.cutoff = cutoff;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.timeline.advanceTo(cutoff);
        client.lastBeat.elapsedAt = client.timeline.currentTime;
        PlaybackTracker tracker = client.tracker;
        tracker.enabled = false;
        tracker.update(client.timeline.currentTime, System.currentTimeMillis());
        HeartbeatSession controller = client.controller;
        try {
            controller.stop();
        } finally {
            controller.close();
        }
    }
}
