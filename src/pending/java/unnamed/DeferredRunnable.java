/*
 * Runnable that, by mode, either only checks its Dispatcher or calls its dispatch method.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
    public final Dispatcher owner;
    public final int mode;

    public DeferredRunnable(Dispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                // getClass throws NullPointerException on a null owner, so mode 0 only checks that
                // owner is present; any nonzero mode dispatches.
                owner.getClass();
                break;
            default:
                this.owner.dispatch();
        }
    }
}
