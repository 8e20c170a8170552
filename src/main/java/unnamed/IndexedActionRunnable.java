/*
 * Defers one call on a d62 target with a stored int. When run, mode 0 calls i, mode 1 calls m and
 * any other mode calls j, each with arg.
 */
package unnamed;

@SuppressWarnings({"ALL", "all", "RedundantSuppression"})
public final class IndexedActionRunnable implements c62 {

    public final d62 target;
    public final int arg;
    public final int mode;

    public IndexedActionRunnable(d62 target, int i, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.i(this.arg);
                return;
            case 1:
                this.target.m(this.arg);
                return;
            default:
                this.target.j(this.arg);
                return;
        }
    }
}
