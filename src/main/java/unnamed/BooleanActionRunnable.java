package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;

/** Kind 10: an inline surface host hides or shows its surface on the main thread. */
public final class BooleanActionRunnable implements Runnable {
    public final SurfaceHost host;
    public final boolean value;
    public final int kind;

    public BooleanActionRunnable(SurfaceHost host, boolean value, int kind) {
        this.host = host;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.postSetHidden(value);
    }
}
