package unnamed;

import android.view.View;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    public ClickDispatcher2(int mode, Runnable action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 runs the action directly. Any other mode hands the action and the clicked view to
        // l.a.
        switch (this.mode) {
            case 0:
                action.run();
                break;
            default:
                com.tapsdk.tapad.internal.runtime.plugin.l.a(action, view);
                break;
        }
    }
}
