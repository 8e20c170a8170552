package unnamed;

import android.os.IBinder;

/**
 * One update-state registration of LaunchTaskBinder, keyed by the listener's binder: the
 * forwarder registered for it and the death link that unregisters it.
 */
public final class BinderRecord {
    public final IBinder binder;
    public final StateChangeForwarder callback;
    public final IBinder.DeathRecipient recipient;

    public BinderRecord(IBinder binder, StateChangeForwarder callback, IBinder.DeathRecipient recipient) {
        this.binder = binder;
        this.callback = callback;
        this.recipient = recipient;
    }
}
