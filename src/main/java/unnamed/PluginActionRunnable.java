package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceRegistry;

/**
 * SurfaceHost's main-thread steps: 0 refreshes the view, 1 reports the size, 2 closes, 3 closes on
 * the ad's close event. Any other value closes the host through SurfaceRegistry.
 */
public final class PluginActionRunnable implements Runnable {
    public final int action;
    public final SurfaceHost stub;

    public PluginActionRunnable(SurfaceHost stub, int action) {
        this.action = action;
        this.stub = stub;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                stub.refresh();
                break;
            case 1:
                stub.reportSize();
                break;
            case 2:
                stub.close();
                break;
            case 3:
                stub.closeWithNotify();
                break;
            default:
                SurfaceRegistry.closeHost(stub);
        }
    }
}
