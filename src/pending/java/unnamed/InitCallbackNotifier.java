/*
 * Delivers one init result to a snapshot of callbacks, in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class InitCallbackNotifier implements Runnable {

    public final ArrayList callbacks;
    public final int state;
    public final Throwable error;

    public InitCallbackNotifier(List list, int state, Throwable error) {
        CoreUtils.checkNotNullWithMessage(list, "initCallbacks cannot be null");
        // Copying the list means later changes to the caller's list do not change who gets
        // notified by this run.
        this.callbacks = new ArrayList(list);
        this.state = state;
        this.error = error;
    }

    @Override
    public final void run() {
        ArrayList list = this.callbacks;
        int i = 0;
        int size = list.size();
        // Only state 1 counts as success. Every other state, including 0, calls onFailed, and the
        // error passed along may be null.
        if (this.state != 1) {
            for (; i < size; ++i) {
                ((InitCallback) list.get(i)).onFailed(this.error);
            }
        } else {
            for (; i < size; ++i) {
                ((InitCallback) list.get(i)).onInitialized();
            }
        }
    }
}
