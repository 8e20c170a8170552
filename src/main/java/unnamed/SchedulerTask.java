/*
 * Deferred action for a RevealView: mode 0 restarts the reveal only when reshowOnLayout is set,
 * and every other mode finishes the view with reason "fallback" and flag true.
 */
package unnamed;

public final class SchedulerTask implements Runnable {

    public final int mode;

    public final RevealView owner;

    public SchedulerTask(RevealView view, int mode) {
        this.mode = mode;
        this.owner = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (owner.reshowOnLayout) {
                    owner.startReveal();
                }
                break;
            default:
                owner.finish("fallback", true);
                break;
        }
    }

}
