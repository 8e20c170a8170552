package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/** Kind 0: tells the core the ad activity's new orientation and screen size (dp). */
public final class ConfigChangeTask implements Runnable {
    public final int orientation;
    public final int widthDp;
    public final int heightDp;
    public final int kind;

    public ConfigChangeTask(int orientation, int widthDp, int heightDp, int kind) {
        this.orientation = orientation;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.kind = kind;
    }

    @Override
    public void run() {
        BaseAdActivity.sendSurfaceMetrics(orientation, widthDp, heightDp);
    }
}
