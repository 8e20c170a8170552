package unnamed;

import android.view.View;

/**
 * Posts a runnable (the value) on the owner view's queue after a delay: the glass bar's damage
 * tracker (kind 1) and tab bar (kind 2) hand their next render or record on with it.
 */
public final class DelayedConsumer {
    public final Object owner;
    public final int kind;

    public DelayedConsumer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void accept(Object value, long delayMillis) {
        ((View) owner).postDelayed((Runnable) value, delayMillis);
    }
}
