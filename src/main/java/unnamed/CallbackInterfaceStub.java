/*
 * Receives status callbacks over Binder for its SpClient host and reacts only when the reported
 * name equals the host's process name. onTransact unpacks transaction code 1 into onStatus(name,
 * finish), answers the interface-descriptor query with the descriptor string, and passes every
 * other code to Binder. onStatus reads host.processName and logs. When finish is set, it marks
 * host.killPending and schedules host.killRunnable on host.mainHandler. It then runs a
 * ProcessExitTask on the main thread.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackInterfaceStub extends Binder implements IStatusListener {
    public final SpClient host;

    public CallbackInterfaceStub(SpClient host) {
        this.host = host;
        // attachInterface registers this object under the descriptor, so a same-process
        // queryLocalInterface with that descriptor returns this instance instead of a proxy.
        attachInterface(this, "com.taptap.instantgame.container.aidl.ICallbackInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user range FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION carry the
        // interface token, so only they are checked; a mismatched token makes enforceInterface
        // throw SecurityException.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.instantgame.container.aidl.ICallbackInterface");
        }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, the query that asks for the descriptor; it
        // carries no token and is answered with the descriptor string.
        if (code != 1598968902) {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Arguments are read in the order the caller wrote them, string first and then int;
            // any nonzero int means finish is true.
            onStatus(data.readString(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        reply.writeString("com.taptap.instantgame.container.aidl.ICallbackInterface");
        return true;
    }

    @Override
    public final void onStatus(String name, boolean finish) {
        String processName = this.host.processName;
        // processName must be assigned before any callback arrives; reading it unset throws
        // UninitializedPropertyAccessException rather than comparing against null.
        if (processName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("processName");
            throw null;
        }
        if (processName.equals(name)) {
            AppLog logger = AppLog.logger;
            CommonUtils.logInfo("finishAndRemoveTask processName ", name, logger, "SPClient");
            if (finish) {
                this.host.killPending = true;
                // Any pending killRunnable is removed before reposting, so repeated calls leave
                // one run, 1500 ms after the latest call.
                this.host.mainHandler.removeCallbacks(this.host.killRunnable);
                this.host.mainHandler.postDelayed(this.host.killRunnable, 1500);
            }
            ProcessExitTask procedureWrapper = new ProcessExitTask(this.host, 1);
            // The exit task runs inline when already on the main looper; otherwise it is posted to
            // mainHandler, so it always executes on the main thread.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                procedureWrapper.run();
            } else {
                this.host.mainHandler.post(procedureWrapper);
            }
        }
    }
}
