package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceRegistry;

/**
 * Actions 0 to 3 prepare, show, hide and release the surface. Any other value closes the host
 * through SurfaceRegistry.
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
                stub.prepareSurface();
                break;
            case 1:
                stub.showSurface();
                break;
            case 2:
                stub.hideSurface();
                break;
            case 3:
                stub.releaseSurface();
                break;
            default:
                SurfaceRegistry.closeHost(stub);
        }
    }
}
