/*
 * Passes each SessionCallback event on to a list of callbacks, in the order they were given at
 * construction. NoOpSessionCallback entries are dropped up front, so an input made only of them
 * yields a composite that forwards to nobody.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CompositeListener2 extends SessionCallback {
    /**
     * Filled only in the constructor; each callback below iterates it directly.
     */
    public final ArrayList listeners = new ArrayList();

    public CompositeListener2(List<SessionCallback> listeners) {
        for (SessionCallback listener : listeners) {
            if (!(listener instanceof NoOpSessionCallback)) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public final void onFirst(int i10) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((SessionCallback) it.next()).onFirst(i10);
        }
    }

    @Override
    public final void onSecond(int i10, CaptureResult3 captureResult3) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((SessionCallback) it.next()).onSecond(i10, captureResult3);
        }
    }

    @Override
    public final void onThird(int i10, CaptureFailure2 captureFailure2) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((SessionCallback) it.next()).onThird(i10, captureFailure2);
        }
    }

    @Override
    public final void onFourth(int i10) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((SessionCallback) it.next()).onFourth(i10);
        }
    }
}
