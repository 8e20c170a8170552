/*
 * Bound service that tracks one CallbackRecord per process name and tears these down when the
 * remote listener goes away. The constructor installs this service's ProcessListener as
 * SceDradaBexManager.processListener and builds the binder that onBind hands out. Compound
 * check-and-remove steps on the slot map run under a shared lock, while unlinking death recipients
 * happens outside it. removeSlot, finishActivity and onDestroy each end by telling
 * SceDradaBexManager that a process's slot is gone. A start intent with the clean-pending-slot
 * action is forwarded to the manager, and the service then stops itself.
 */
package com.taptap.scegame.container.task;

import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CallbackRecord;
import unnamed.CommonUtils;
import unnamed.ILaunchStateListener;
import kotlin.collections.CollectionsKt;
import unnamed.ContainerLog;
import unnamed.ProcessListener;
import kotlin.ResultKt;
import unnamed.ResultWrapper;
import unnamed.ServerInterfaceStub;
import unnamed.SceDradaBexManager;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SCEDradaBexMainService extends Service {

    public static final int DEFAULT_FLAGS = 0;

    public final ConcurrentHashMap<String, CallbackRecord> slots = new ConcurrentHashMap<>();

    public final Object lock = new Object();

    public final ProcessListener deathRecipient = new ProcessListener(this, 5);

    public final ServerInterfaceStub binder;

    public SCEDradaBexMainService() {
        SceDradaBexManager.processListener = deathRecipient;
        this.binder = new ServerInterfaceStub(this);
    }

    /**
     * Returns true only when a record was actually removed; a null listener removes whatever
     * record the process has, and a null appId falls back to the record's own.
     */
    public final boolean removeSlot(String processName, ILaunchStateListener iLaunchStateListener, String appId, boolean unlink) {
        CallbackRecord removed;
        synchronized (this.lock) {
            ConcurrentHashMap<String, CallbackRecord> concurrentHashMap = this.slots;
            removed = concurrentHashMap.get(processName);
            // only remove the slot if it still belongs to the given listener
            if (removed == null ||
                    (iLaunchStateListener != null && !Intrinsics.areEqual(removed.callback.asBinder(), iLaunchStateListener.asBinder())) ||
                    !concurrentHashMap.remove(processName, removed)) {
                removed = null;
            }
            if (removed == null) {
                return false;
            }
            SceDradaBexManager.INSTANCE.onDestroy(processName, appId == null ? removed.appId : appId);
        }
        // Unlinking is done after the lock is released.
        if (unlink) {
            unlinkDeathRecipient(removed);
        }
        return true;
    }

    /**
     * Any failure from unlinkToDeath is caught and discarded, so teardown continues.
     */
    public static void unlinkDeathRecipient(CallbackRecord callbackRecord) {
        try {
            callbackRecord.callback.asBinder().unlinkToDeath(callbackRecord.deathRecipient, 0);
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
    }

    public final boolean finishActivity(ILaunchStateListener iLaunchStateListener, String processName, String appId) {
        boolean cleanedUp = false;
        // A dead binder is cleaned up directly, without trying the remote call.
        if (iLaunchStateListener == null) {
            return false;
        }
        if (!iLaunchStateListener.asBinder().isBinderAlive()) {
            removeSlot(processName, iLaunchStateListener, null, true);
            SceDradaBexManager.releaseProcess(processName);
            return true;
        }
        Object result;
        try {
            iLaunchStateListener.onLaunchStateChanged(processName, appId, true);
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        // A successful notification returns true without touching the slot.
        Throwable error = ResultWrapper.exceptionOrNull(result);
        if (error == null) {
            return true;
        }
        ContainerLog.INSTANCE.e("SCEMainService", CommonUtils.concatFour("finishActivity failed: process=", processName, ", kill=true, error=", error.getMessage()));
        // Cleanup happens only when the listener is known dead; another error with a live binder
        // returns false and keeps the slot.
        if ((error instanceof DeadObjectException) || !iLaunchStateListener.asBinder().isBinderAlive()) {
            removeSlot(processName, iLaunchStateListener, null, true);
            SceDradaBexManager.releaseProcess(processName);
            cleanedUp = true;
        }
        return cleanedUp;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The manager's listener is cleared only if it is still this service's own, so a listener
        // installed by another instance is left in place.
        if (SceDradaBexManager.processListener == this.deathRecipient) {
            SceDradaBexManager.processListener = null;
        }
        List<CallbackRecord> records;
        // Records are copied and the map cleared under the lock, then each is unlinked and
        // reported to the manager outside it.
        synchronized (this.lock) {
            Collection<CallbackRecord> values = this.slots.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            records = CollectionsKt.toList((Iterable) values);
            this.slots.clear();
        }
        for (CallbackRecord callbackRecord : records) {
            Intrinsics.checkNotNull(callbackRecord);
            unlinkDeathRecipient(callbackRecord);
            SceDradaBexManager.INSTANCE.onDestroy(callbackRecord.processName, callbackRecord.appId);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.taptap.scegame.container.CLEAN_PENDING_SLOT")) {
            // Missing processName or appId extras become empty strings, while a missing
            // launchToken is passed on as null.
            String processName = intent.getStringExtra("processName");
            if (processName == null) {
                processName = "";
            }
            String appId = intent.getStringExtra("appId");
            if (appId == null) {
                appId = "";
            }
            SceDradaBexManager.INSTANCE.cleanPendingSlot(processName, appId, intent.getStringExtra("launchToken"));
            // Stops the service only if startId is the most recent start request.
            stopSelfResult(startId);
        }
        // The system does not recreate the service after killing it unless intents are pending.
        return START_NOT_STICKY;
    }

}
