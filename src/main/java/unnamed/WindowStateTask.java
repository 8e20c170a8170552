package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/** Tells the core the ad surface's window focus (kind 0 from the overlay watcher, 1 from the activity). */
public final class WindowStateTask implements Runnable {
    public final BaseAdActivity activity;
    public final boolean hasFocus;
    public final int kind;

    public WindowStateTask(BaseAdActivity activity, boolean hasFocus, int kind) {
        this.activity = activity;
        this.hasFocus = hasFocus;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.sendSurfaceFocus(hasFocus);
    }
}
