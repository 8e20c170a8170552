/*
 * Attaches a future's completer by storing it in the shared AtomicReference, then returns a label
 * for it. The label is the name plus a suffix chosen by kind: 0 gives cancellation, 1 gives
 * status, and any other gives Surface.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class NamedFutureListener implements TorchCommandListener {
    public final int kind;
    public final AtomicReference reference;
    public final String name;

    public NamedFutureListener(AtomicReference atomicReference, String str, int i) {
        this.kind = i;
        this.reference = atomicReference;
        this.name = str;
    }

    @Override
    public final Object attach(ManualFuture completer) {
        switch (this.kind) {
            case 0:
                // set replaces any completer stored earlier in the same reference.
                this.reference.set(completer);
                return this.name + "-cancellation";
            case 1:
                this.reference.set(completer);
                return this.name + "-status";
            default:
                this.reference.set(completer);
                return this.name + "-Surface";
        }
    }
}
