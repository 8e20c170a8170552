package unnamed;

import android.os.IBinder;

/** One registered update-state listener of a launch task: its binder, forwarder and death link. */
public final class BinderRecord {
    public final IBinder binder;
    public final StateChangeForwarder forwarder;
    public final IBinder.DeathRecipient recipient;

    public BinderRecord(IBinder binder, StateChangeForwarder forwarder, IBinder.DeathRecipient recipient) {
        this.binder = binder;
        this.forwarder = forwarder;
        this.recipient = recipient;
    }
}
