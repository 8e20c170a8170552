package unnamed;

import android.os.IBinder;

/**
 * Linked to an update-state listener's binder: when the listener's process dies its record and
 * forwarder leave the task (only while the record still holds this forwarder).
 */
public final class UpdateRecipient implements IBinder.DeathRecipient {
    public final LaunchTaskBinder task;
    public final IBinder binder;
    public final StateChangeForwarder forwarder;

    public UpdateRecipient(LaunchTaskBinder task, IBinder binder, StateChangeForwarder forwarder) {
        this.task = task;
        this.binder = binder;
        this.forwarder = forwarder;
    }

    @Override
    public final void binderDied() {
        this.task.unregisterCallback(this.binder, this.forwarder);
    }
}
