/*
 * Serves the container's main-service binder interface: onTransact unpacks transaction codes 1 to
 * 5 into registerCallback, unregisterCallback, notifyAppIdChanged, cleanPending and releaseSlot.
 * These keep a map from process name to a CallbackRecord on the main service, guarded by its lock,
 * and report lifecycle events to SceDradaBexManager. Each record ties a process to the registering
 * caller's pid, its app id and a death recipient; notifyAppIdChanged and releaseSlot refuse
 * callers whose pid differs, while registerCallback lets a new pid take over only when the manager
 * reports a matching pending launch. Rejected registrations and app-id changes finish the client's
 * activity, and death recipients are unlinked outside the lock once a record leaves the map.
 */
package unnamed;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.taptap.scegame.container.task.SCEDradaBexMainService;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ServerInterfaceStub extends Binder implements RemoteService {

    public final SCEDradaBexMainService mainService;

    public ServerInterfaceStub(SCEDradaBexMainService service) {
        mainService = service;
        attachInterface(this, "com.taptap.scegame.container.aidl.ISCEServerInterface");
    }

    /**
     * A binder from this process resolves to the stub itself through queryLocalInterface; any
     * other binder is wrapped in a ServerInterfaceProxy that forwards calls over it, and a null
     * binder gives null.
     */
    public static RemoteService asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface iin = obj.queryLocalInterface("com.taptap.scegame.container.aidl.ISCEServerInterface");
        if (iin != null && iin instanceof RemoteService) {
            return (RemoteService) iin;
        }
        ServerInterfaceProxy proxy = new ServerInterfaceProxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public final boolean notifyAppIdChanged(String processName, String newAppId) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        Intrinsics.checkNotNullParameter(newAppId, "newAppId");
        ContainerLog.Logger2.i("SCEMainService",
                "notifyAppIdChanged process=" + processName + ", newAppId=" + newAppId);
        // Read during the incoming transaction, where getCallingPid reports the sender; it is
        // compared with the pid stored when the process registered.
        int callingPid = Binder.getCallingPid();
        SCEDradaBexMainService service = this.mainService;
        CallbackRecord record;
        boolean accepted;
        // Lookup, pid check, manager call and appId update run under the same lock that
        // registerCallback and releaseSlot use, so the record cannot be replaced or removed
        // between the check and the update.
        synchronized (service.lock) {
            record = (CallbackRecord) service.slots.get(processName);
            if (record == null || record.callingPid != callingPid) {
                ContainerLog.Logger2.w("SCEMainService",
                        "reject notifyAppIdChanged: pid mismatch process=" + processName + ", callingPid=" + callingPid);
                return false;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            // Only an accepted change updates record.appId, the value releaseSlot later requires
            // the caller to match.
            accepted = SceDradaBexManager.INSTANCE.onAppIdChanged(uptimeMillis, processName, newAppId);
            if (accepted) {
                record.appId = newAppId;
            }
        }
        // The rejection path runs outside the lock and finishes the client's activity through the
        // callback captured in the record above.
        if (!accepted) {
            ContainerLog.Logger2.w("SCEMainService",
                    "reject appId change process=" + processName + ", newAppId=" + newAppId);
            this.mainService.finishActivity(record.callback, processName, null);
        }
        return accepted;
    }

    @Override
    public final void cleanPending(String processName, String appId, String launchToken) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        Intrinsics.checkNotNullParameter(appId, "appId");
        SceDradaBexManager.INSTANCE.cleanPendingSlot(processName, appId, launchToken);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user range 1 to 0xFFFFFF carry the interface token; enforceInterface
        // throws a SecurityException when the token in the parcel does not match.
        if (code >= 1 && code <= 0xFFFFFF) {
            data.enforceInterface("com.taptap.scegame.container.aidl.ISCEServerInterface");
        }
        // This is the Binder interface-query transaction, answered with the descriptor and no data
        // read.
        if (code == 1598968902) {
            reply.writeString("com.taptap.scegame.container.aidl.ISCEServerInterface");
            return true;
        }
        switch (code) {
            case 1: {
                // A null binder yields a null listener, which registerCallback ignores after
                // reading the extras; a binder from this process is cast directly, and any other
                // is wrapped in a CallbackProxy.
                IBinder binder = data.readStrongBinder();
                ILaunchStateListener listener;
                if (binder == null) {
                    listener = null;
                } else {
                    IInterface iin = binder.queryLocalInterface("com.taptap.scegame.container.aidl.ISCECallbackInterface");
                    if (iin != null && iin instanceof ILaunchStateListener) {
                        listener = (ILaunchStateListener) iin;
                    } else {
                        CallbackProxy proxy = new CallbackProxy();
                        listener = proxy;
                        proxy.remote = binder;
                    }
                }
                // The Bundle is preceded by an int presence flag, where 0 means null.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                registerCallback(listener, bundle);
                reply.writeNoException();
                return true;
            }
            case 2: {
                IBinder binder = data.readStrongBinder();
                ILaunchStateListener listener = null;
                if (binder != null) {
                    IInterface iin = binder.queryLocalInterface("com.taptap.scegame.container.aidl.ISCECallbackInterface");
                    if (iin != null && iin instanceof ILaunchStateListener) {
                        listener = (ILaunchStateListener) iin;
                    } else {
                        CallbackProxy proxy = new CallbackProxy();
                        listener = proxy;
                        proxy.remote = binder;
                    }
                }
                String processName = data.readString();
                String appId = data.readString();
                unregisterCallback(listener, processName, appId);
                reply.writeNoException();
                return true;
            }
            case 3: {
                String processName = data.readString();
                String newAppId = data.readString();
                boolean accepted = notifyAppIdChanged(processName, newAppId);
                reply.writeNoException();
                // The boolean is sent after the no-exception header as an int, 1 or 0.
                reply.writeInt(accepted ? 1 : 0);
                return true;
            }
            case 4: {
                String processName = data.readString();
                String appId = data.readString();
                String launchToken = data.readString();
                cleanPending(processName, appId, launchToken);
                reply.writeNoException();
                return true;
            }
            case 5: {
                String processName = data.readString();
                String appId = data.readString();
                boolean success = releaseSlot(processName, appId);
                reply.writeNoException();
                reply.writeInt(success ? 1 : 0);
                return true;
            }
        }
        // Codes not handled above fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public final void unregisterCallback(ILaunchStateListener callback, String processName, String appId) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        Intrinsics.checkNotNullParameter(appId, "appId");
        // A process listed in pendingReleases is being torn down; removeSlot receives the negation
        // as its last argument.
        boolean destroying = SceDradaBexManager.pendingReleases.containsKey(processName);
        mainService.removeSlot(processName, callback, appId, !destroying);
        // When teardown is pending and the client's binder is already dead, the process is
        // released directly here.
        if (destroying && callback != null && !callback.asBinder().isBinderAlive()) {
            SceDradaBexManager.releaseProcess(processName);
        }
    }

    @Override
    public final void registerCallback(ILaunchStateListener callback, Bundle extras) {
        // Missing extras give processName and appId "", activityCreateTime -1 and launchToken
        // null; with extras present but no activityCreateTime key, getLong yields 0 instead of -1.
        String processName = "";
        if (extras != null) {
            String s = extras.getString("processName");
            if (s != null) processName = s;
        }

        long activityCreateTime = -1L;
        if (extras != null) {
            activityCreateTime = extras.getLong("activityCreateTime");
        }

        String appId = "";
        if (extras != null) {
            String s = extras.getString("appId");
            if (s != null) appId = s;
        }

        String launchToken = null;
        if (extras != null) {
            launchToken = extras.getString("launchToken");
        }

        if (callback == null) return;

        int callingPid = Binder.getCallingPid();
        ClientDeathRecipient recipient = new ClientDeathRecipient(mainService, processName, callback);

        Object linkResult;
        try {
            // linkToDeath throws if the client's binder has already died; the failure is caught as
            // a Result failure and logged below.
            callback.asBinder().linkToDeath(recipient, 0);
            linkResult = Unit.INSTANCE;
        } catch (Throwable t) {
            linkResult = ResultWrapper.createFailure(t);
        }

        Throwable error = ResultWrapper.exceptionOrNull(linkResult);
        if (error != null) {
            ContainerLog.Logger2.w("SCEMainService", "link callback death recipient failed: " + error.getMessage());
        }

        // If linking failed, the pending slot is cleaned and the activity finished before the slot
        // map is touched.
        if (linkResult instanceof Result.Failure) {
            SceDradaBexManager.INSTANCE.cleanPendingSlot(processName, appId, launchToken);
            mainService.finishActivity(callback, processName, null);
            return;
        }

        CallbackRecord newRecord = new CallbackRecord(processName, callback, recipient, appId, callingPid);
        // first: the record registered before, second: whether the new record was accepted
        Pair result;
        synchronized (mainService.lock) {
            CallbackRecord existing = (CallbackRecord) mainService.slots.get(processName);
            boolean isPending = SceDradaBexManager.INSTANCE.isPendingFor(processName, appId, launchToken);

            // For example, if the stored record has pid 100, the caller has pid 200 and no launch
            // is pending, the map is left unchanged and (existing, false) is returned.
            if (existing != null && existing.callingPid != callingPid && !isPending) {
                ContainerLog.Logger2.w("SCEMainService", "reject callback register: pid mismatch process=" + processName + ", callingPid=" + callingPid);
                result = new Pair(existing, Boolean.FALSE);
            } else {
                // The new record is stored before onActive runs; if onActive refuses, remove(key,
                // value) takes out only this record and the previous one is put back.
                mainService.slots.put(processName, newRecord);
                boolean success = SceDradaBexManager.INSTANCE.onActive(activityCreateTime, processName, appId, launchToken);
                if (!success) {
                    mainService.slots.remove(processName, newRecord);
                    if (existing != null) {
                        mainService.slots.put(processName, existing);
                    }
                }
                result = new Pair(existing, success);
            }
        }

        // A rejected registration unlinks the recipient just linked, with errors swallowed, cleans
        // the pending slot and finishes the activity; an accepted one unlinks the replaced
        // record's recipient because that record no longer owns the slot.
        CallbackRecord replaced = (CallbackRecord) result.getFirst();
        if (!(Boolean) result.getSecond()) {
            ContainerLog.Logger2.w("SCEMainService", "reject callback register process=" + processName + ", appId=" + appId);
            SceDradaBexManager.INSTANCE.cleanPendingSlot(processName, appId, launchToken);
            try {
                callback.asBinder().unlinkToDeath(recipient, 0);
            } catch (Throwable t) {
                ResultWrapper.createFailure(t);
            }
            mainService.finishActivity(callback, processName, null);
            return;
        }
        if (replaced != null) {
            SCEDradaBexMainService.unlinkDeathRecipient(replaced);
        }
    }

    @Override
    public final boolean releaseSlot(String processName, String appId) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        Intrinsics.checkNotNullParameter(appId, "appId");
        SCEDradaBexMainService service = this.mainService;
        int callingPid = Binder.getCallingPid();
        CallbackRecord record;
        synchronized (service.lock) {
            record = (CallbackRecord) service.slots.get(processName);
            if (record == null) {
                return false;
            }
            if (record.callingPid != callingPid || !Intrinsics.areEqual(record.appId, appId)) {
                ContainerLog.Logger2.w("SCEMainService",
                        "reject releaseSlot: process=" + processName + ", appId=" + appId + ", callingPid=" + callingPid
                        + ", recordPid=" + record.callingPid + ", recordAppId=" + record.appId);
                return false;
            }
            if (!service.slots.remove(processName, record)) {
                return false;
            }
            SceDradaBexManager.INSTANCE.onDestroy(processName, appId);
        }
        SCEDradaBexMainService.unlinkDeathRecipient(record);
        return true;
    }
}
