/*
 * Runs one of three teardown paths for an ad instance on an AdLoader2 owner, chosen by mode and
 * keyed by the long id held in timestamp. Mode 1 drops the owner's load callbacks and releases the
 * id. Mode 0 marks the owner finished and calls loadLock.show() when the id is showing in the
 * SHOWING state. Any other mode closes a showing instance, first moving to the main thread by
 * posting a mode-2 copy of itself through runOnMain. invoke returns Unit.INSTANCE on every path.
 */
package unnamed;

import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AdClosedTask implements Function0 {
    public final AdLoader2 owner;
    /**
     * Used as the ad instance id: each path hands it to owner.tracker.
     */
    public final long timestamp;
    public final int mode;

    @Override
    public final Object invoke() {
        switch (mode) {
            case 1: {
                long timestamp = this.timestamp;
                // An id of 0 skips the whole teardown, leaving callbacks, timers and the pending
                // task as they were.
                if (timestamp != 0L) {
                    owner.onLoaded = null;
                    owner.onFailed = null;
                    owner.tracker.release(timestamp);
                    owner.cancelTimeout();
                    owner.cancelPendingTask();
                    owner.cancelTimer();
                    owner.runAndRelease();
                }
                return Unit.INSTANCE;
            }
            case 0: {
                long timestamp = this.timestamp;
                AdLoader2 owner = this.owner;
                // Both checks must pass: the id must be showing and the tracker's overall state
                // must be SHOWING.
                if (owner.tracker.isShowing(timestamp) && owner.tracker.getState() == AdState.SHOWING) {
                    owner.finished = true;
                    owner.cancelPendingTask();
                    owner.loadLock.show();
                }
                return Unit.INSTANCE;
            }
            default: {
                AdLoader2 loader = owner;
                // Cancelled before the showing check, so this happens even when the id is no
                // longer showing.
                loader.cancelPendingTask();
                AdInstance tracker = loader.tracker;
                long adInstanceId = timestamp;
                if (tracker.isShowing(adInstanceId)) {
                    // Off the main thread this posts a closing task for the same id, which repeats
                    // this close path on the main thread.
                    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        loader.runOnMain(new AdClosedTask(loader, adInstanceId, 2));
                    } else {
                        // The foreground ad is hidden before the instance is closed and released.
                        loader.loadLock.hide();
                        tracker.close(adInstanceId);
                        tracker.release(adInstanceId);
                        loader.cancelTimeout();
                        loader.cancelPendingTask();
                        loader.cancelTimer();
                        loader.runAndRelease();
                        // The owner callback runs last, after release and all cancels, and is
                        // skipped when unset.
                        Function0 ownerCallback = loader.ownerCallback;
                        if (ownerCallback != null) {
                            ownerCallback.invoke();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Always gives mode 1; the id comes before the owner here, unlike in the three-argument form.
     */
    public AdClosedTask(
            long adInstanceId,
            AdLoader2 owner
    ) {
        this.mode = 1;
        this.timestamp = adInstanceId;
        this.owner = owner;
    }

    public AdClosedTask(
            AdLoader2 owner,
            long instanceId,
            int mode
    ) {
        this.mode = mode;
        this.owner = owner;
        this.timestamp = instanceId;
    }
}
