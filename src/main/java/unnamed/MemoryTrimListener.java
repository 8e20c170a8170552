/*
 * Turns Android memory-pressure callbacks into TrimMemoryEvents for the launch manager: every
 * onLowMemory call, and onTrimMemory only for levels BridgeUtils.isHandledTrimLevel accepts;
 * configuration changes are ignored.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class MemoryTrimListener implements ComponentCallbacks2 {
    public MemoryTrimListener(HomeLaunchManager gameLaunchManager2 ) {
		  gameLaunchManager = gameLaunchManager2;
	}

	public final HomeLaunchManager gameLaunchManager;

    @Override
    public final void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public final void onLowMemory() {
        gameLaunchManager.dispatchEvent(new TrimMemoryEvent(null));
    }

    @Override
    public final void onTrimMemory(int level) {
        // Levels the check rejects are dropped without dispatching anything.
        if (BridgeUtils.isHandledTrimLevel(level)) {
            gameLaunchManager.dispatchEvent(new TrimMemoryEvent(null));
        }
    }
}
