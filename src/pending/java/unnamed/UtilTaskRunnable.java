/*
 * Adapts an e target to Runnable: kind 0 passes it to f.a and every other kind value passes it to
 * f.b. Kind and target are fixed at construction, so each instance makes the same call every time
 * it runs.
 */
package unnamed;

public final class UtilTaskRunnable implements Runnable {
    public final int kind;
    public final com.tapsdk.tapad.internal.utils.e target;

    public UtilTaskRunnable(com.tapsdk.tapad.internal.utils.e target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.tapsdk.tapad.internal.utils.f.a(target);
                return;
            default:
                com.tapsdk.tapad.internal.utils.f.b(target);
                return;
        }
    }
}
