package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.RemoteException;

/**
 * A game process's memory trims, told to the host (GameHostStub.onChildMemoryTrim, which passes
 * background trims on to the launch managers) with whether its container is in the foreground.
 */
public final class ComponentTrimCallbacks implements ComponentCallbacks2 {
    public final Context context;

    public ComponentTrimCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public void onTrimMemory(int level) {
        IGameHost host = HostBridge.connectHost(context);
        if (host == null) {
            return;
        }
        try {
            host.onChildMemoryTrim(level, InstantGameContainer.started, HostBridge.boundProcessName,
                    HostBridge.boundFamily);
        } catch (RemoteException | RuntimeException e) {
            // A host that went away misses this trim; the next one connects again.
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
