/*
 * Runs one deferred call, picked by the constructor that built it. Kind 0 passes the stored time,
 * flag and duration to the launcher's static rewarded-video loader. Kind 1 updates the tracker of
 * a heartbeat client.
 */
package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class DeferredTask2 implements Runnable {
    public final Object target;
    public final boolean flag;
    public final long timestamp;
    public final long duration;
    public final int kind;
    public DeferredTask2(EmbedDradaBexGameLauncher instance, long time, boolean flag, long duration) {
        this.kind = 0;
        this.target = instance;
        this.timestamp = time;
        this.flag = flag;
        this.duration = duration;
    }

    /**
     * The flag comes before the time here, the reverse of the launcher constructor, so callers
     * must match this order.
     */
    public DeferredTask2(HeartbeatClient instance, boolean flag, long time, long duration) {
        this.kind = 1;
        this.target = instance;
        this.flag = flag;
        this.timestamp = time;
        this.duration = duration;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EmbedDradaBexGameLauncher.loadOrShowRewardedVideoAd((EmbedDradaBexGameLauncher) this.target, this.timestamp, this.flag, this.duration);
                return;
            default:
                // The flag is set before update, so the update call runs with the new enabled
                // value already in place.
                PlaybackTracker playbackTracker = ((HeartbeatClient) this.target).tracker;
                playbackTracker.enabled = this.flag;
                playbackTracker.update(this.timestamp, this.duration);
                return;
        }
    }
}
