package unnamed;

import android.os.IBinder;

/**
 * Watches one registered container's binder (GameHostStub.registerContainer links it). When the
 * container process dies its record leaves the registry, which tells the close listeners.
 */
public final class BinderDeathWatcher implements IBinder.DeathRecipient {
    public final IBinder binder;

    public BinderDeathWatcher(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        // Only the watcher still registered for the binder acts; one replaced by a later
        // registration was already unlinked.
        if (GameHostBridge.deathRecipients.remove(binder, this)) {
            GameHostBridge.registry.removeSession(binder);
        }
    }
}
