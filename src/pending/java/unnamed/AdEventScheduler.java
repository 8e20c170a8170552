/*
 * Holds the collaborators for an ad session and posts event runnables onto a Handler bound to the
 * looper given at construction. Each dispatch method returns at once, and the work runs later on
 * that looper's thread in post order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class AdEventScheduler {
    public final PreloadDatabaseHolder callbacks;
    public final PreCacheListener dispatcher;
    public H5LoadProgressMonitor handle;
    public final Handler ownerHandler;
    public final AdSession2 session;
    public final SessionStore sessionStore;
    public final Handler tapHandler;

    public AdEventScheduler(SessionStore sessionStore, PreloadDatabaseHolder preloadDatabaseHolder, AdSession2 adSession2, Looper looper, PreCacheListener preCacheListener) {
        this.sessionStore = sessionStore;
        this.callbacks = preloadDatabaseHolder;
        this.session = adSession2;
        this.dispatcher = preCacheListener;
        this.ownerHandler = new Handler(looper, null);
        this.tapHandler = Constants.createHandler(null);
    }

    public final void dispatchValues(long first, long second) {
        // Both values travel in the runnable along with this scheduler and the code 2.
        this.ownerHandler.post(new ScheduledDispatchRunnable(first, this, 2, second));
    }

    public final void dispatchFlag(boolean z) {
        this.ownerHandler.post(new CallbackRunnable(this, z, 6));
    }

    public final void dispatchPending() {
        this.ownerHandler.post(new DispatchRunnable3(this, 5));
    }
}
