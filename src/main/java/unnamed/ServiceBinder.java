/*
 * Binds a service connection under a scheduled timeout. bindService records the connection, counts
 * it in EngineState.activeCount when autoCreate is set, schedules unbindRunnable after timeoutMs
 * and calls bindAction. unbindService cancels that runnable. The disconnectCalled flag lets only
 * its first call lower the count and run unbindAction. Atomic flags let these steps be reached
 * from different threads.
 */
package unnamed;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;

public final class ServiceBinder {
    public final boolean autoCreate;
    public final ServiceAction bindAction;
    public volatile ServiceConnection connection;
    public final Lambda onFailure;
    public final Function1 logger;
    public final long timeoutMs;
    public final AtomicBoolean unbindCalled = new AtomicBoolean(false);
    public final DispatchRunnable3 unbindRunnable;
    public final AtomicBoolean disconnectCalled = new AtomicBoolean(false);
    public final ServiceAction unbindAction;
    public final AtomicBoolean bound = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public ServiceBinder(Context context, long timeoutMs, boolean autoCreate, Function0 onFailureCallback) {
        ServiceAction bindAction = new ServiceAction(context, 1);
        ServiceAction unbindAction = new ServiceAction(context, 2);
        InstantGameLambdas logger = InstantGameLambdas.logDradaBexError;
        this.timeoutMs = timeoutMs;
        this.autoCreate = autoCreate;
        this.bindAction = bindAction;
        this.unbindAction = unbindAction;
        this.logger = logger;
        this.onFailure = (Lambda) onFailureCallback;
        unbindRunnable = new DispatchRunnable3(this, 19);
    }

    public final boolean bindService(ServiceConnection serviceConnection) {
        connection = serviceConnection;
        // Only autoCreate binders are counted, and the compareAndSet stops one binder from
        // incrementing twice.
        if (autoCreate && bound.compareAndSet(false, true)) {
            EngineState.activeCount.incrementAndGet();
        }
        ScheduleHelper.scheduleCallback.invoke(unbindRunnable, timeoutMs);
        boolean bindServiceResult = (Boolean) bindAction.invoke(serviceConnection);
        // A false bind result triggers the failure path only if this unbindService call is the
        // first to mark the binder destroyed, so the failure callback runs at most once. A
        // throwing callback is caught and not rethrown.
        if (!bindServiceResult && unbindService()) {
            logger.invoke("bindService returned false");
            try {
                ((Function0) onFailure).invoke();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        return bindServiceResult;
    }

    public final boolean unbindService() {
        // True only for the first caller, whatever happens below.
        boolean justMarkedDestroyed = destroyed.compareAndSet(false, true);
        DispatchRunnable3 timeoutRunnable = unbindRunnable;
        Object holder = EngineState.mainHandlerHolder;
        EngineState.mainHandler().removeCallbacks(timeoutRunnable);
        // The rest runs once per binder; later calls only report the destroyed flag.
        if (!disconnectCalled.compareAndSet(false, true)) {
            return justMarkedDestroyed;
        }
        if (bound.compareAndSet(true, false)) {
            AtomicInteger counter;
            int previous;
            int next;
            // The compare-and-set retry keeps concurrent changes to the counter from being lost.
            // The clamp keeps a count of 0 at 0 instead of going negative.
            do {
                counter = EngineState.activeCount;
                previous = counter.get();
                next = previous - 1;
                if (next < 0) next = 0;
            } while (!counter.compareAndSet(previous, next));
        }
        ServiceConnection conn = connection;
        if (conn != null) {
            unbindAction.invoke(conn);
        }
        connection = null;
        return justMarkedDestroyed;
    }
}
