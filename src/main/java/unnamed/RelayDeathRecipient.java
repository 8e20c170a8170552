package unnamed;

import android.os.IBinder;

import com.taptap.lite.lifecycle.AppLifecycleRelayService;

/**
 * A game process registered with the lifecycle relay died: it leaves the relay as if it had
 * unregistered (transaction 3), so its foreground state no longer counts.
 */
public final class RelayDeathRecipient implements IBinder.DeathRecipient {
    public final AppLifecycleRelayService service;
    public final IBinder binder;

    public RelayDeathRecipient(AppLifecycleRelayService service, IBinder binder) {
        this.service = service;
        this.binder = binder;
    }

    @Override
    public final void binderDied() {
        synchronized (service.pendingStates) {
            // Only the recipient still registered for the binder acts; an unregister got there first otherwise.
            if (service.pendingStates.get(binder) != this) {
                return;
            }
            service.pendingStates.remove(binder);
        }
        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
        dispatcher.enqueue(new CodeSwitchRunnable(7, dispatcher, binder));
    }
}
