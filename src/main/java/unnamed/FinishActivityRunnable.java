package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Posted by InstantGameContainer.finishInstantGame 1500 ms after a stop has finished the instant
 * game activity (kind 1): the container stops tracking that activity, so only a destroy within
 * that window ends the process (ContainerLifecycleCallbacks.onActivityDestroyed).
 */
public final class FinishActivityRunnable implements Runnable {
    public final WeakReference activityRef;
    public final int kind;

    public FinishActivityRunnable(WeakReference activityRef, int kind) {
        this.activityRef = activityRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        Activity activity = (Activity) activityRef.get();
        WeakReference tracked = InstantGameContainer.activityRef;
        // A newer stop may track another activity by now; only this one's tracking ends.
        if (activity != null && tracked != null && tracked.get() == activity) {
            InstantGameContainer.activityRef = null;
        }
    }
}
