package unnamed;

/**
 * A game's play state reported to the heartbeat client (NativeBridge.reportEvent). The
 * foreground tracker follows the game's state under its credential. A report for the bound game
 * whose launch is still being carried also binds the game to the session's secondary segment; any
 * other report runs a game-state cycle. The two constructors differ only in argument order.
 */
public final class ChunkDispatchTask implements Runnable {
    public final HeartbeatClient client;
    public final AuthCredential credential;
    public final int state;
    public final long elapsedRealtime;
    public final long wallClock;
    public final boolean binding;

    /** The bound game, launch still carried: tracks and binds. */
    public ChunkDispatchTask(HeartbeatClient client, long elapsedRealtime, AuthCredential credential, int state,
            long wallClock) {
        this.client = client;
        this.elapsedRealtime = elapsedRealtime;
        this.credential = credential;
        this.state = state;
        this.wallClock = wallClock;
        this.binding = true;
    }

    /** Any other report: tracks and runs a game-state cycle. */
    public ChunkDispatchTask(HeartbeatClient client, AuthCredential credential, int state, long elapsedRealtime,
            long wallClock) {
        this.client = client;
        this.credential = credential;
        this.state = state;
        this.elapsedRealtime = elapsedRealtime;
        this.wallClock = wallClock;
        this.binding = false;
    }

    @Override
    public void run() {
        client.timeline.advanceTo(elapsedRealtime);
        client.tracker.setSource(credential, state, client.timeline.currentTime, wallClock);
        if (binding) {
            client.controller.attachSecondary(credential);
        } else {
            client.controller.runCycle(6);
        }
    }
}
