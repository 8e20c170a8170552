package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

/**
 * The back callback that an activity registers with its OnBackInvokedDispatcher (API 33 and up),
 * so that a back gesture takes the path a back press takes there. kind 1: the SCE game activity,
 * whose onBackPressed decides between the exit guide and the default; kind 2: the ad activity's
 * own back action.
 */
public final class BackCallbackAdapter implements OnBackInvokedCallback {
    public final Object target;
    public final int kind;

    public BackCallbackAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onBackInvoked() {
        if (this.kind == 1) {
            ((Activity) this.target).onBackPressed();
        } else {
            ((Runnable) this.target).run();
        }
    }
}
