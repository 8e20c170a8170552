package unnamed;

import android.os.IBinder;

/**
 * Linked to a launch task's load proxy when that is a binder: once the proxy's process dies the
 * task has no one to forward to, so it is torn down (destroyTask runs only once).
 */
public final class LaunchTaskDeathRecipient implements IBinder.DeathRecipient {
    public final LaunchTaskBinder task;

    public LaunchTaskDeathRecipient(LaunchTaskBinder task) {
        this.task = task;
    }

    @Override
    public final void binderDied() {
        ContainerLog.instance.w("LaunchTask", "load proxy died");
        this.task.destroyTask();
    }
}
