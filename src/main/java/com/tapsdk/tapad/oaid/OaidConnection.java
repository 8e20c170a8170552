/*
 * Binds to an OAID service, hands the binder to an extractor on an executor, and reports one
 * outcome to the getter. connect registers timeoutTask in RuntimeState.listeners, checks
 * permission and calls bindService; onServiceConnected then queues a task carrying the binder, and
 * fetchOaid extracts and validates the ID. The completed flag lets only the first of success or
 * notifyError reach the getter, and that path also removes timeoutTask and unbinds. The bound flag
 * keeps unbindService to one call, and every step rechecks isCollectionAllowed so revoked consent
 * ends the request.
 */
package com.tapsdk.tapad.oaid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.oaid.OaidGuard;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DispatchExecutor;
import unnamed.DispatchRunnable3;
import unnamed.TaskDispatchRunnable;

/**
 * Internal helper that connects to a Service (AIDL) to fetch OAID/AAID.
 */
public final class OaidConnection implements ServiceConnection {

    public final Context context;
    public final IGetter getter;
    public final Executor executor;
    public final OaidExtractor idExtractor;
    /**
     * Passed to RuntimeState.isCurrentGeneration on every permission check, so a later state change can stop
     * this connection from delivering.
     */
    public final long startTimeMs = RuntimeState.currentGeneration();
    /**
     * Set once by whichever of fetchOaid or notifyError gets there first; every later outcome is
     * dropped.
     */
    public final AtomicBoolean completed = new AtomicBoolean();
    /**
     * True only between a successful bindService and the first unbind, so unbindService runs at
     * most once.
     */
    public final AtomicBoolean bound = new AtomicBoolean();
    /**
     * Guards against a second onServiceConnected queuing a duplicate extraction task.
     */
    public final AtomicBoolean connecting = new AtomicBoolean();

    public final Runnable timeoutTask = new DispatchRunnable3(this, 28);

    public OaidConnection(Context context, IGetter getter, OaidExtractor idExtractor) {
        this(context, getter, idExtractor, new DispatchExecutor(3));
    }

    /**
     * Stores one application-scoped Context, because unbindService must be called on the same
     * Context that did the bind.
     */
    public OaidConnection(Context context, IGetter getter, OaidExtractor idExtractor, Executor executor) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        this.getter = getter;
        this.idExtractor = idExtractor;
        this.executor = executor;
    }

    /**
     * Converts a false return from ExecutorUtils.tryExecute into a RejectedExecutionException, so
     * callers see a refused task as an exception.
     */
    public static void submitTask(Runnable task) {
        if (!ExecutorUtils.tryExecute(task)) {
            throw new RejectedExecutionException("OAID executor is saturated");
        }
    }

    public static void connect(Context context, Intent intent, IGetter getter, OaidExtractor idExtractor) {
        OaidConnection connection = new OaidConnection(context, getter, idExtractor);
        Runnable timeoutTask = connection.timeoutTask;
        if (timeoutTask != null) {
            RuntimeState.listeners.addIfAbsent(timeoutTask);
        } else {
            TapAdCustomController customController = RuntimeState.privacyController;
        }
        try {
            if (!connection.isCollectionAllowed()) {
                connection.notifyError(new OaidException("OAID collection is not allowed"));
                return;
            }
            boolean isBindSuccess = connection.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!isBindSuccess) {
                // A failed bind can still leave the connection registered, so it is released here.
                try {
                    connection.context.unbindService(connection);
                } catch (Exception ignore) {
                }
                throw new OaidException("Service binding failed");
            }
            // bound is set only after bindService returns, so an error delivered during the bind
            // found bound false and skipped unbinding; the completed check below releases the
            // binding in that case.
            connection.bound.set(true);
            if (connection.completed.get()) {
                connection.unbind();
            }
            Objects.toString(intent);
        } catch (Exception e) {
            connection.notifyError(e);
        }
    }

    public final void checkRevoked() {
        if (!isCollectionAllowed()) {
            notifyError(new OaidException("OAID collection was revoked"));
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        if (completed.get()) {
            return;
        }
        if (!isCollectionAllowed()) {
            notifyError(new OaidException("OAID collection was revoked"));
            return;
        }
        // Only the first connection callback dispatches work; a reconnect after the first one
        // returns here.
        if (!connecting.compareAndSet(false, true)) {
            return;
        }
        if (name != null) {
            name.getClassName();
        }
        try {
            TaskDispatchRunnable task = new TaskDispatchRunnable(12, this, binder);
            executor.execute(task);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (name != null) {
            name.getClassName();
        }
        // A disconnect after a result is ignored, because notifyError does nothing once completed
        // is set.
        OaidException error = new OaidException("OAID service disconnected");
        notifyError(error);
    }

    public final void fetchOaid(IBinder binder) {
        if (completed.get()) {
            return;
        }
        try {
            // Permission is checked both before and after extract, since extraction can block on
            // the remote call and consent may be withdrawn meanwhile.
            if (!isCollectionAllowed()) {
                throw new OaidException("OAID collection was revoked");
            }
            String oaid = idExtractor.extract(binder);
            if (!isCollectionAllowed()) {
                throw new OaidException("OAID collection was revoked");
            }
            if (TextUtils.isEmpty(oaid)) {
                throw new OaidException("OAID/AAID acquire failed");
            }
            // Losing this race means notifyError already delivered, so the ID is discarded.
            if (completed.compareAndSet(false, true)) {
                // Clear timeout task, release resources, and return result
                Runnable timeout = this.timeoutTask;
                RuntimeState.listeners.remove(timeout);
                unbind();
                getter.onOAIDGetComplete(oaid);
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    public final boolean isCollectionAllowed() {
        // Both conditions are needed: the runtime generation must still equal the one captured at
        // construction, and OaidGuard must allow this getter.
        return RuntimeState.isCurrentGeneration(startTimeMs) && OaidGuard.isAllowed(this.getter);
    }

    public final void notifyError(Exception error) {
        if (completed.compareAndSet(false, true)) {
            // Clear timeout task, release resources, and return result
            Runnable timeout = this.timeoutTask;
            RuntimeState.listeners.remove(timeout);
            unbind();
            getter.onOAIDGetError(error);
        }
    }

    /**
     * Safe to call from any path: the compareAndSet makes repeats no-ops, and unbind failures are
     * swallowed.
     */
    public final void unbind() {
        if (bound.compareAndSet(true, false)) {
            try {
                this.context.unbindService(this);
            } catch (Exception ignore) {
            }
        }
    }
}
