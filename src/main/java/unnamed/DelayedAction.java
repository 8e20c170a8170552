/*
 * Wraps one of two deferred operations on a RewardVideoLoader for one key as a Kotlin Function0,
 * with opcode choosing the branch when invoke runs. Opcode 0 cancels the loader's delayed task and
 * may tear the key down. Any other opcode marks the loader destroyed and shows its oaidHelper.
 * Both branches read the tracker's state when invoked, not when the action is built.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedAction implements Function0 {
    /**
     * Chooses the branch in invoke: 0 takes the teardown path, and every other value takes the
     * show path.
     */
    public final int opcode;
    public final RewardVideoLoader presenter;
    /**
     * The ad key that both branches check against the loader's tracker.
     */
    public final long key;

    public DelayedAction(RewardVideoLoader rewardVideoLoader, long key, int opcode) {
        this.opcode = opcode;
        this.presenter = rewardVideoLoader;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        switch (this.opcode) {
            case 0:
                RewardVideoLoader rewardVideoLoader = this.presenter;
                // The delayed task is cancelled before the check below, whether or not that
                // condition holds.
                rewardVideoLoader.cancelDelayedTask();
                AdInstance loadTracker = rewardVideoLoader.tracker;
                long currentKey = this.key;
                // Runs only if this key is still showing and dismissIfAllowed refuses; it then
                // hides the foreground-ad tracker, closes the key and releases it.
                if (loadTracker.isShowing(currentKey) && !rewardVideoLoader.dismissIfAllowed(currentKey)) {
                    rewardVideoLoader.oaidHelper.hide();
                    loadTracker.close(currentKey);
                    rewardVideoLoader.release(currentKey);
                }
                return Unit.INSTANCE;
            default:
                long shownKey = this.key;
                RewardVideoLoader rewardVideoLoader2 = this.presenter;
                // Both checks must pass, the key showing and the tracker's overall state SHOWING;
                // otherwise the loader is left untouched.
                if (rewardVideoLoader2.tracker.isShowing(shownKey) && rewardVideoLoader2.tracker.getState() == AdState.SHOWING) {
                    rewardVideoLoader2.destroyed = true;
                    rewardVideoLoader2.cancelDelayedTask();
                    rewardVideoLoader2.oaidHelper.show();
                }
                return Unit.INSTANCE;
        }
    }
}
