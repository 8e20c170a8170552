/*
 * Lets ImageWrapper's close run once: getAndSet admits only the first caller, even among
 * concurrent ones, and later calls return without effect.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CloseOnceWrapper extends ImageWrapper {
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public CloseOnceWrapper(FrameData frameData) {
        super(frameData);
    }

    @Override
    public final void close() {
        if (!this.closed.getAndSet(true)) {
            super.close();
        }
    }
}
