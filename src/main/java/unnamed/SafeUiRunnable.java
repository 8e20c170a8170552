package unnamed;

import com.taptap.scegame.container.SCEDradaBexActivity;

import kotlin.jvm.functions.Function0;

/**
 * An engine event replayed on the UI thread. It is dropped once the activity is destroyed, and a
 * failure is logged under the event's name instead of crashing the UI thread.
 */
public final class SafeUiRunnable implements Runnable {
    public final SCEDradaBexActivity activity;
    public final String name;
    public final Function0 action;

    public SafeUiRunnable(SCEDradaBexActivity activity, String name, Function0 action) {
        this.activity = activity;
        this.name = name;
        this.action = action;
    }

    @Override
    public final void run() {
        if (activity.getDestroyed()) {
            return;
        }
        try {
            action.invoke();
        } catch (Throwable e) {
            AppLog.logger.e("SCEDradaBexActivity", name + " failed", e);
        }
    }
}
