package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/**
 * A full-screen ad activity's posted steps by kind: 0 finish (the core closed the surface),
 * 1 the debounced relayout after a size change, 2 the provider view bind pass, 3 back.
 */
public final class ActivityTask implements Runnable {
    public final BaseAdActivity activity;
    public final int kind;

    public ActivityTask(BaseAdActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.finishIfAlive();
                break;
            case 1:
                activity.onViewportResize();
                break;
            case 2:
                activity.bindProviderView();
                break;
            default:
                activity.handleBack();
                break;
        }
    }
}
