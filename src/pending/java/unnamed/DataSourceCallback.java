package unnamed;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Completes the initialization of the wrapped [ComponentHolder] once its payload arrives.
 */
public final class DataSourceCallback extends Checks {

    public final ComponentHolder session;

    public DataSourceCallback(ComponentHolder session) {
        this.session = session;
    }

    @Override
    public final void onFailure(Throwable cause) {
        this.session.owner.fail(cause);
    }

    @Override
    public final void onResult(LaunchPayload payload) {
        // Store the payload and build a reporter from it.
        this.session.secondaryCache = payload;
        TextFormatter owner = this.session.owner;
        // The payload is stored first because the reporter is built from secondaryCache.
        this.session.primaryCache = new Reporter(this.session.secondaryCache, owner.configuration, owner.environment, BridgeUtils.getRestrictedSet());

        // Drain the pending-callback queue under the write lock and post it with the new state.
        TextFormatter formatter = session.owner;

        // Copying and clearing inside the write lock hands each queued callback over once, with
        // state already 1.
        ArrayList pending = new ArrayList();
        ((ReadWriteLock) formatter.lock).writeLock().lock();
        try {
            formatter.state = 1;
            pending.addAll(formatter.pendingCallbacks);
            formatter.pendingCallbacks.clear();
        } finally {
            ((ReadWriteLock) formatter.lock).writeLock().unlock();
        }
        // Posted after unlocking, with a copy that ignores callbacks added later.
        formatter.handler.post(new InitCallbackNotifier(pending, formatter.state, null));
    }
}
