/*
 * Adapts a b0 target to Runnable, choosing the call by kind: 0 runs a() and every other kind
 * value, negatives included, runs b().
 */
package unnamed;

public final class CallbackRunnable4 implements Runnable {
    public final int kind;
    public final com.tapsdk.tapad.group.b0 target;

    public CallbackRunnable4(com.tapsdk.tapad.group.b0 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.a();
                return;
            default:
                target.b();
                return;
        }
    }
}
