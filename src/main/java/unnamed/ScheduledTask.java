/*
 * Two-step runnable. Kind 0 hands a new kind-1 task to the adapter executor. Any other kind runs
 * the owner's pending work unless the owner is closed.
 */
package unnamed;

public final class ScheduledTask implements Runnable {

    public final int kind;

    public final TaskOwner owner;

    public ScheduledTask(TaskOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AppUtils.getAdapterInstance().execute(new ScheduledTask(owner, 1));
                break;
            default:
                TaskOwner owner = this.owner;
                // closed is checked when the task runs, not when it was queued, so closing the
                // owner in between skips the work.
                if (!owner.closed) {
                    owner.runPending();
                    break;
                }
                break;
        }
    }
}
