/*
 * Stores a rewarded-ad load error and its loadSent flag, then on run passes both unchanged to
 * RewardAdController.finishLoad.
 */
package unnamed;

import com.tapsdk.tapad.internal.RewardAdController;

/** Kind 5: a rewarded ad's load failure is delivered on the main thread. */
public final class ErrorDispatchTask implements Runnable {
    public final RewardAdController controller;
    public final Exception error;
    public final boolean loadSent;
    public final int kind;

    public ErrorDispatchTask(RewardAdController controller, Exception error, boolean loadSent, int kind) {
        this.controller = controller;
        this.error = error;
        this.loadSent = loadSent;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The fields are final, so each run repeats the identical finishLoad call.
        controller.finishLoad(error, loadSent);
    }
}
