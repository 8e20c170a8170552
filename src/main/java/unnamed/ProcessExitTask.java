/*
 * Finishes the owner's activity or kills the current process, depending on kind and the owner's
 * killPending flag.
 */
package unnamed;

import android.os.Process;

public final class ProcessExitTask implements Runnable {

    public final int kind;
    public final SpClient owner;

    public ProcessExitTask(SpClient owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A nonzero kind finishes a live activity first. It kills only once the activity is
        // destroyed, and then it also removes the queued killRunnable.
        if (this.kind != 0) {
            if (!this.owner.activity.isFinishing() && !this.owner.activity.isDestroyed()) {
                this.owner.activity.finishAndRemoveTask();
                return;
            }

            if (this.owner.killPending && this.owner.activity.isDestroyed()) {
                this.owner.mainHandler.removeCallbacks(this.owner.killRunnable);
                this.owner.killPending = false;
                Process.killProcess(Process.myPid());
            }
        } else if (this.owner.killPending) {
            this.owner.killPending = false;
            Process.killProcess(Process.myPid());
        }
    }
}
