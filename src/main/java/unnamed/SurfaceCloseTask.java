package unnamed;

import com.tapsdk.tapad.internal.RewardAdController;

/** Kind 23: closes the ad surfaces of a rewarded ad instance. */
public final class SurfaceCloseTask implements Runnable {
    public final int instanceId;
    public final int kind;

    public SurfaceCloseTask(int instanceId, int kind) {
        this.instanceId = instanceId;
        this.kind = kind;
    }

    @Override
    public void run() {
        RewardAdController.closeAdSurface(instanceId);
    }
}
