/*
 * Serves a launch task as a Binder. Loading events are forwarded to an optional delegate: load
 * start, game start, loading state, errors, load results, launch reports and shutdown. Any
 * throwable the delegate raises is swallowed. Update-state listeners arrive either as local
 * IUpdateState callbacks or as listener binders through onTransact codes 3 and 4. registerListener
 * links each such binder to death, records it in binderRecords and adds a forwarder for it to
 * updateCallbacks. notifyUpdateState sends a state to all updateCallbacks and remembers it for
 * later registrants, and destroyTask runs its teardown once, guarded by the destroyed flag.
 */
package unnamed;

import kotlinx.coroutines.Job;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.mode.LaunchMode;
import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IUpdateState;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class LaunchTaskBinder extends Binder implements LaunchArgs, ILaunchTask, IUpdateService {
    public final ILoadProxy delegate;
    public final Intent intent;
    /**
     * Set once by destroyTask under the binderRecords monitor; once it is true, notifyUpdateState,
     * registerUpdateCallback and registerListener do nothing.
     */
    public volatile boolean destroyed;
    public final kotlinx.coroutines.CoroutineScope scope = ThemisSdkUtils.createMainScope();
    public final CopyOnWriteArraySet<IUpdateState> updateCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Reported by hasUpdate, and as 1 or 0 by transaction code 2.
     */
    public volatile boolean hasUpdateFlag;
    /**
     * Null until the first notifyUpdateState; registerUpdateCallback replays a non-null value to
     * each newly added callback.
     */
    public volatile Boolean lastUpdateState;
    /**
     * Guarded by its own monitor, keyed by the listener's binder, and capped at 64 entries in
     * registerListener.
     */
    public final LinkedHashMap<IBinder, BinderRecord> binderRecords = new LinkedHashMap<>();
    /**
     * The flags argument passed to every linkToDeath and unlinkToDeath call in this class.
     */
    public static final int INITIAL_FLAG = 0;
    /**
     * Run in list order by destroyTask, once, after the update callbacks are cleared.
     */
    public final ArrayList<Function0> cleanupTasks = new ArrayList<>();
    /**
     * Linked to the delegate's binder when the delegate is one, and unlinked again in destroyTask.
     */
    public final DeathRecipient deathRecipient;
    /**
     * Cancelled by destroyTask when non-null.
     */
    public Job deferred;

    public LaunchTaskBinder(Intent intent, ILoadProxy b) {
        super();
        this.intent = intent;
        this.delegate = b;
        // Attaching this object under the descriptor lets same-process callers get it back from
        // queryLocalInterface; onTransact enforces and reports the same descriptor.
        this.attachInterface(this, "com.taptap.game.launcher.runtime.ILaunchTaskIPC");
        this.deathRecipient = new LaunchTaskDeathRecipient(this);
        // link to death
        if (b instanceof IBinder) {
            // A link failure is captured as a failure result and only logged, so construction
            // still succeeds with the delegate unlinked.
            Object result;
            try {
                ((IBinder) b).linkToDeath(this.deathRecipient, INITIAL_FLAG);
                result = Unit.INSTANCE;
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            Throwable exception = ResultWrapper.exceptionOf(result);
            if (exception != null) {
                ContainerLog logger = ContainerLog.instance;
                CommonUtils.logError("Failed to link to death: ", exception.getMessage(), logger, "LaunchTask");
            }
        }
    }

    /**
     * Only the path with no interceptors launches: it logs and hands off to the mode, which must
     * be a LaunchGameHandler or the cast throws ClassCastException. COROUTINE_SUSPENDED is passed
     * back untouched so the calling coroutine suspends, and any other result becomes Unit.
     */
    public static final Object handleLoading(LaunchTaskBinder launchTask, Intent intent, LaunchMode mode, Continuation continuation) {
        ArrayList list = LaunchInterceptors.interceptors;
        Iterator iterator = LaunchInterceptors.interceptors.iterator();
        // the game is only launched when no interceptor is registered
        if (!iterator.hasNext()) {
            ContainerLog.instance.d("LaunchTask", "handleLoading:");
            Object res = ((LaunchGameHandler) mode).handleLaunchGame(intent, launchTask, continuation);
            if (res == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return res;
            }
            return Unit.INSTANCE;
        }
        if (iterator.next() == null) {
            LaunchInterceptors.intercept(intent);
            throw null;
        }
        throw new ClassCastException();
    }

    public static final void notifyUpdateState(LaunchTaskBinder launchTask, boolean state) {
        // After destroy, no state is stored or sent.
        if (launchTask.destroyed) return;
        // Stored before the fan-out, so a callback registered during or after it still gets this
        // state replayed.
        launchTask.lastUpdateState = state;
        CopyOnWriteArraySet<IUpdateState> callbacks = launchTask.updateCallbacks;
        // CopyOnWriteArraySet iterates over a snapshot, so a failed callback can be removed inside
        // the loop while the rest are still notified.
        for (IUpdateState callback : callbacks) {
            Object result;
            try {
                callback.onUpdateStateChanged(state);
                result = Unit.INSTANCE;
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            // A callback that throws is dropped; the others keep receiving updates.
            if (result instanceof Failure) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Returns false for a missing key. It also returns false when reading the extra throws a
     * RuntimeException, which is logged with the tag and key instead of propagating.
     */
    public static boolean readBooleanExtra(Intent intent, String key, String tag) {
        try {
            return intent.getBooleanExtra(key, false);
        } catch (RuntimeException e) {
            ContainerLog logger = ContainerLog.instance;
            logger.w("LaunchTask", tag + ": read boolean extra failed. key=" + key + ", error=" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for a missing key, or when reading throws a RuntimeException, which is logged
     * with the tag and key.
     */
    public static String readStringExtra(Intent intent, String key, String tag) {
        try {
            return intent.getStringExtra(key);
        } catch (RuntimeException e) {
            ContainerLog logger = ContainerLog.instance;
            logger.w("LaunchTask", tag + ": read string extra failed. key=" + key + ", error=" + e.getMessage());
            return null;
        }
    }

    /**
     * Like the other delegate-forwarding methods here, it does nothing without a delegate and
     * discards any throwable the delegate raises.
     */
    public final void dispatchLaunch(LaunchOption launchOption) {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.reportLaunch(launchOption);
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    public final void destroyTask() {
        // The check and set of destroyed share the binderRecords lock with registerListener. Only
        // the first caller tears down, and no listener can be stored once the flag is set.
        boolean shouldDestroy = false;
        LinkedHashMap<IBinder, BinderRecord> records = this.binderRecords;
        synchronized (records) {
            if (!this.destroyed) {
                this.destroyed = true;
                shouldDestroy = true;
            }
        }
        if (shouldDestroy) {
            ContainerLog logger = ContainerLog.instance;
            logger.i("LaunchTask", "destroy");
            Job deferred = this.deferred;
            if (deferred != null) {
                deferred.cancel(null);
            }
            List<BinderRecord> bindRecordsSnapshot = null;
            synchronized (this.binderRecords) {
                // Records are copied and cleared under the lock, so the unlink calls run outside
                // it.
                bindRecordsSnapshot = new ArrayList<>(this.binderRecords.values());
                this.binderRecords.clear();
            }
            Iterator<BinderRecord> snapshotIterator = bindRecordsSnapshot.iterator();
            while (snapshotIterator.hasNext()) {
                BinderRecord record = snapshotIterator.next();
                try {
                    // An unlink failure for one record is discarded, so the remaining records are
                    // still unlinked.
                    record.binder.unlinkToDeath(record.recipient, INITIAL_FLAG);
                } catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
            }
            // Cleared after the records are gone, so no forwarder receives further updates.
            this.updateCallbacks.clear();
            ArrayList<Function0> tasks = this.cleanupTasks;
            // The size is read once, so tasks appended while the loop runs are not invoked; a task
            // that throws ends destroyTask before the delegate is unlinked.
            int size = tasks.size();
            int index = 0;
            while (index < size) {
                Function0 task = tasks.get(index);
                index++;
                task.invoke();
            }
            Object delegate = this.delegate;
            Object result;
            try {
                IBinder binder = null;
                if (delegate instanceof IBinder) binder = (IBinder) delegate;
                // A delegate that is not a binder yields a null result, which counts as no
                // failure.
                if (binder == null) result = null;
                else result = Boolean.valueOf(binder.unlinkToDeath(this.deathRecipient, 0));
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            Throwable exception = ResultWrapper.exceptionOf(result);
            if (exception != null) {
                ContainerLog logger2 = ContainerLog.instance;
                CommonUtils.logError("Failed to unlink death recipient: ", exception.getMessage(), logger2, "LaunchTask");
            }
            // Removes only the first registry entry whose value is this task, then returns.
            Iterator iterator = ConcurrentRegistry.registry.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                if (mapEntry.getValue() == this) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * With a null callback, the record under the binder is removed whatever its forwarder is; with
     * a non-null one, only when it matches. Removing the forwarder and unlinking happen outside
     * the lock, and an unlink failure is ignored.
     */
    public final void unregisterCallback(IBinder binder, IUpdateState callback) {
        BinderRecord removed = null;
        BinderRecord record = null;
        synchronized (this.binderRecords) {
            record = (BinderRecord) this.binderRecords.get(binder);
            if (record == null) return;
            if (callback != null && record.forwarder != callback) return;
            removed = this.binderRecords.remove(binder);
        }
        if (removed == null) return;
        this.unRegisterUpdateCallback(removed.forwarder);
        try {
            binder.unlinkToDeath(removed.recipient, 0);
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * Forwards an error code and message to the delegate when there is one; throwables are
     * discarded.
     */
    @Override
    public final void reportError(int code, String message) {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.onLoadError(code, message);
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * Returns the same object attached to the descriptor in the constructor.
     */
    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Tells the delegate that loading has started; does nothing without a delegate.
     */
    public final void forwardCallback() {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.notifyLoadStart();
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    @Override
    public final boolean hasUpdate() {
        return this.hasUpdateFlag;
    }

    @Override
    public final void onLoadResult(String type, LoadResult result) {
        // The delegate sees the result first, then LoadResultDispatcher; a throw from the delegate
        // skips the dispatcher call as well.
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.onLoadResult(type, result);
            }
            LoadResultDispatcher.dispatchLoadResult(type, result);
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * The same one-time teardown as transaction code 1.
     */
    @Override
    public final void onDestroy() {
        this.destroyTask();
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 0xFFFFFF are user calls; enforceInterface rejects a parcel written for
        // another descriptor before any call is dispatched.
        if (1 <= code && code < 16777216) {
            data.enforceInterface("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
        }
        // INTERFACE_TRANSACTION, answered with the descriptor.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            return true;
        } else if (code == 1) {
            this.destroyTask();
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            reply.writeNoException();
            reply.writeInt(this.hasUpdateFlag ? 1 : 0);
            return true;
        } else if (code != 3) {
            if (code != 4) {
                return super.onTransact(code, data, reply, flags);
            }
            IBinder binder = data.readStrongBinder();
            UpdateStateListener listener = null;
            if (binder != null) {
                // A same-process binder yields the local listener; a remote one is wrapped in an
                // UpdateStateProxy. A null binder gives a null listener, which both targets ignore.
                IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.runtime.IUpdateStateIPC");
                if (local != null && local instanceof UpdateStateListener) {
                    listener = (UpdateStateListener) local;
                } else {
                    UpdateStateProxy stub = new UpdateStateProxy();
                    listener = stub;
                    stub.remote = binder;
                }
            }
            unregisterListener(listener);
            reply.writeNoException();
            return true;
        } else {
            // Code 3 unwraps the binder the same way as code 4, then registers the listener.
            IBinder binder = data.readStrongBinder();
            UpdateStateListener listener = null;
            if (binder != null) {
                IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.runtime.IUpdateStateIPC");
                if (local != null && local instanceof UpdateStateListener) {
                    listener = (UpdateStateListener) local;
                } else {
                    UpdateStateProxy stub = new UpdateStateProxy();
                    listener = stub;
                    stub.remote = binder;
                }
            }
            registerListener(listener);
            reply.writeNoException();
            return true;
        }
    }

    /**
     * Reports the mini app id to the delegate as a game start; does nothing without a delegate.
     */
    @Override
    public final void prepareGame(String miniAppId) {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.notifyGameStart(miniAppId);
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * A null callback, a call after destroy and a duplicate are all ignored; a new callback at
     * once gets the last state if one was recorded.
     */
    @Override
    public final void registerUpdateCallback(IUpdateState callback) {
        if (callback == null) return;
        if (this.destroyed) return;
        if (!this.updateCallbacks.add(callback)) return;
        Boolean stateVal = this.lastUpdateState;
        if (stateVal == null) return;
        boolean state = stateVal.booleanValue();
        // Only Exception is caught; a callback that throws one is logged and removed, so it stays
        // unregistered.
        try {
            callback.onUpdateStateChanged(state);
        } catch (Exception e) {
            ContainerLog logger = ContainerLog.instance;
            CommonUtils.logError("Failed to notify update state: ", e.getMessage(), logger, "LaunchTask");
            this.updateCallbacks.remove(callback);
        }
    }

    // The last loading state handed to the delegate, which getLoadingState returns.
    public volatile LoadingUIBean loadingState;

    @Override
    public final LoadingUIBean getLoadingState() {
        return this.loadingState;
    }

    /**
     * Stored before forwarding, so getLoadingState returns it even when there is no delegate or
     * the delegate throws.
     */
    @Override
    public final void setLoadingState(LoadingUIBean uiBean) {
        this.loadingState = uiBean;
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.setLoadingState(uiBean);
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * Passes the game type and reason to the delegate's shutdownGame; throwables are discarded.
     */
    public final void shutdownGame(String gameType, String reason) {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) {
                delegate.shutdownGame(gameType, reason);
            }
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * Null is ignored, and removing an absent callback has no effect.
     */
    @Override
    public final void unRegisterUpdateCallback(IUpdateState callback) {
        if (callback == null) return;
        this.updateCallbacks.remove(callback);
    }

    /**
     * Returns the delegate's loader flow, or null when there is no delegate or the call throws.
     */
    public final IDownloadService getGameInfo() {
        try {
            ILoadProxy delegate = this.delegate;
            if (delegate != null) return delegate.getLoaderFlow();
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
        return null;
    }

    /**
     * Matches by the listener's binder alone, so the record for that binder is removed whichever
     * wrapper object is passed.
     */
    @Override
    public final void unregisterListener(UpdateStateListener listener) {
        if (listener == null) return;
        IBinder binder = listener.asBinder();
        if (binder == null) return;
        this.unregisterCallback(binder, null);
    }

    /**
     * The forwarder and death recipient are built before the lock is taken. Under the lock, the
     * listener is rejected if the task is destroyed, its binder is already recorded, or 64 records
     * exist. Otherwise it is stored and linked to death, and the record is rolled back if linking
     * fails.
     */
    @Override
    public final void registerListener(UpdateStateListener listener) {
        boolean shouldRegister = false;
        if (listener == null) return;
        IBinder binder = listener.asBinder();
        StateChangeForwarder forwarder = new StateChangeForwarder(this, binder, listener);
        UpdateRecipient recipient = new UpdateRecipient(this, binder, forwarder);
        LinkedHashMap<IBinder, BinderRecord> records = this.binderRecords;
        synchronized (records) {
            if (this.destroyed) return;
            if (this.binderRecords.containsKey(binder)) return;
            if (this.binderRecords.size() >= 64) return;
            // A null binder from asBinder throws NullPointerException here, before anything is
            // stored.
            Objects.requireNonNull(binder);
            this.binderRecords.put(binder, new BinderRecord(binder, forwarder, recipient));
            Object result;
            try {
                binder.linkToDeath(recipient, INITIAL_FLAG);
                result = Unit.INSTANCE;
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            if (result instanceof Failure) {
                this.binderRecords.remove(binder);
                return;
            }
        }
        // Added outside the lock, since this may call the listener with the replayed state.
        this.registerUpdateCallback(forwarder);
        // While the lock was released, the task may have been destroyed or the record removed
        // through unregisterCallback; if the record no longer holds this forwarder, the forwarder
        // is taken out of updateCallbacks again.
        synchronized (this.binderRecords) {
            if (!this.destroyed) {
                BinderRecord record = this.binderRecords.get(binder);
                shouldRegister = ((record == null) ? null : record.forwarder) == forwarder;
            }
        }
        if (!shouldRegister) this.unRegisterUpdateCallback(forwarder);
    }
}
