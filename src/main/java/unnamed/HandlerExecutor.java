/*
 * Wraps one Handler so that it serves as both a main-thread dispatcher and a delayed scheduler.
 * Each method passes that handler and the given runnable straight to FallbackDispatchers, which
 * carries out the work.
 */
package unnamed;

import android.os.Handler;

public final class HandlerExecutor implements com.tapsdk.tapad.internal.runtime.fallback.MainDispatcher, com.tapsdk.tapad.internal.runtime.fallback.Scheduler {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override 
    public com.tapsdk.tapad.internal.runtime.fallback.Cancellable schedule(Runnable runnable, long j) {
        return com.tapsdk.tapad.internal.runtime.fallback.FallbackDispatchers.armWatchdog(handler, runnable, j);
    }

    @Override 
    public void dispatch(Runnable runnable) {
        com.tapsdk.tapad.internal.runtime.fallback.FallbackDispatchers.dispatchOnMain(handler, runnable);
    }
}
