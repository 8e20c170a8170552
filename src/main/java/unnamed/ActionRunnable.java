/*
 * Runs one of two actions on a native feed ad as a posted task: code 0 reports a valid view, and
 * every other code destroys the feed runtime.
 */
package unnamed;

import com.tapsdk.tapad.internal.NativeFeedAd;

public final class ActionRunnable implements Runnable {

    public final int action;
    public final NativeFeedAd target;

    public ActionRunnable(NativeFeedAd target, int action) {
        super();
        this.action = action;
        this.target = target;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.reportValidView();
                break;
            default:
                this.target.destroyFeedRuntime();
                break;
        }
    }

}
