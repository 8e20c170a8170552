/*
 * Serves the launch-state callback side of a Binder interface. onTransact unmarshals transaction 1
 * into onLaunchStateChanged. That method acts only when the callback names this client's process
 * and the same app. When finish is set, it replaces any pending kill task with a new one posted
 * 400 ms later under pendingLock. It then runs a deferred finish action on the main thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class SceCallbackStub extends Binder implements ILaunchStateListener {
    public final SceServiceClient client;

    public SceCallbackStub(SceServiceClient sceServiceClient) {
        this.client = sceServiceClient;
        attachInterface(this, "com.taptap.scegame.container.aidl.ISCECallbackInterface");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // unnamed.ILaunchStateListener
    public final void onLaunchStateChanged(final String callingProcess, final String targetAppId, final boolean finish) {
        // Callbacks for other processes are dropped without logging.
        if (this.client.getProcessName().equals(callingProcess)) {
            // A process now running another app is logged and skipped, so the wrong app's activity
            // is never finished.
            if (!this.client.isSameApp(targetAppId)) {
                ContainerLog logger3 = ContainerLog.INSTANCE;
                SceServiceClient sceServiceClient = this.client;
                logger3.i("SCESPClient", "skip finish: process=" + callingProcess + " repurposed to " + (sceServiceClient.appId != null ? sceServiceClient.appId : "<uninitialized>") + ", expected=" + targetAppId);
                return;
            }
            CommonUtils.logInfo("finishAndRemoveTask processName ", callingProcess, ContainerLog.INSTANCE, "SCESPClient");
            if (finish) {
                final SceServiceClient sceServiceClient2 = this.client;
                // Holding the lock while swapping the task keeps at most one kill task pending.
                // Any earlier task is removed from the handler before the new one is posted.
                synchronized (sceServiceClient2.pendingLock) {
                    SceServiceClientTask previousTask = sceServiceClient2.pendingKillTask;
                    if (previousTask != null) {
                        sceServiceClient2.killHandler.removeCallbacks(previousTask);
                    }
                    sceServiceClient2.pendingCleanup = true;
                    sceServiceClient2.pendingAppId = targetAppId;
                    SceServiceClientTask killTask = new SceServiceClientTask(sceServiceClient2, 0);
                    sceServiceClient2.pendingKillTask = killTask;
                    sceServiceClient2.killHandler.postDelayed(killTask, 400L);
                }
            }
            final SceServiceClient sceServiceClient3 = this.client;
            DeferredAction2 finishAction = new DeferredAction2(sceServiceClient3, callingProcess, targetAppId, 1, finish);
            // When already on the main thread the action runs synchronously; otherwise it is
            // posted.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                finishAction.run();
                return;
            }
            SceServiceClient sceServiceClient4 = this.client;
            Object result;
            try {
                // A failure to post is captured as a Result failure and logged, not thrown back to
                // the Binder caller.
                sceServiceClient4.activity.runOnUiThread(finishAction);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Throwable failure = ResultWrapper.exceptionOf(result);
            if (failure != null) {
                CommonUtils.logError("post finishActivity failed: ", failure.getMessage(), ContainerLog.INSTANCE, "SCESPClient");
            }
        }
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes in the user transaction range, 1 to 0xFFFFFF, must carry this interface token.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.scegame.container.aidl.ISCECallbackInterface");
        }
        // Binder's INTERFACE_TRANSACTION code asks for the descriptor, which is answered here.
        if (code == 1598968902) {
            reply.writeString("com.taptap.scegame.container.aidl.ISCECallbackInterface");
            return true;
        }
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        // The read order must match the sender's write order: process name, then the finish int,
        // then the target app id. This differs from the parameter order.
        String callingProcess = data.readString();
        boolean finish = data.readInt() != 0;
        onLaunchStateChanged(callingProcess, data.readString(), finish);
        return true;
    }
}
