package unnamed;

import xd.dradabex.game.DradaBexBridgeDelegate;
import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Tells the bootstrap delegate of an engine lifecycle step, on the UI thread: 0 the engine runs
 * its first frame (launched), 1 it reloaded after a resume, 2 it is ready, 3 the launcher is gone
 * (destroyed). These map onto the delegate's onStop, onResume, onStart and onPause.
 */
public final class LifecycleTask implements Runnable {
    public final int step;

    public LifecycleTask(int step) {
        this.step = step;
    }

    @Override
    public final void run() {
        // Read under bootstrapLock so the delegate cannot change mid-dispatch; without one the
        // step is dropped.
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexBridgeDelegate delegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (delegate == null) {
                return;
            }
            switch (step) {
                case 0:
                    delegate.onStop();
                    break;
                case 1:
                    delegate.onResume();
                    break;
                case 2:
                    delegate.onStart();
                    break;
                default:
                    delegate.onPause();
                    break;
            }
        }
    }
}
