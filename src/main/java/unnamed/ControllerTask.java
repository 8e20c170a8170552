package unnamed;

import com.tapsdk.tapad.internal.RewardAdController;

/** A rewarded ad controller's step on the main thread: 0 delivers the load result, 1 releases it. */
public final class ControllerTask implements Runnable {
    public final RewardAdController controller;
    public final int kind;

    public ControllerTask(RewardAdController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            controller.completeLoad();
        } else {
            controller.release();
        }
    }
}
