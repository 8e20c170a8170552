/*
 * Binder stub that receives uninstall callbacks from another process and relays them to a local
 * target. onTransact unpacks transaction code 1 into onProgress and code 2 into onUninstallResult.
 * Every progress callback restarts the owner's delayed unbind runnable on the main handler until
 * unbind has been called, so the owner's timeout is measured from the latest progress. A result
 * callback first asks the owner to unbind and passes success and name on to the target only when
 * that unbind returns true. The kind field decides which listener type target is cast to.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class UninstallCallbackStub extends Binder implements UninstallCallback {
    public final int kind;
    public final ServiceBinder owner;
    public final Object target;

    public UninstallCallbackStub(ServiceBinder owner, Object target, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        // Registers this object under the interface descriptor, so a local caller that asks the
        // binder for this interface gets this object directly.
        attachInterface(this, "sdk.dradabex.embed.ISCEUninstallCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onProgress(int current, int total, String label) {
        // kind 0 means target is a CacheResultHandler; any other kind means it is a ControllerAdapter.
        ServiceBinder binder;
        DispatchRunnable3 r;
        switch (kind) {
            case 0:
                binder = owner;
                // Removing the runnable before posting it again keeps only one pending unbind; if
                // timeoutMs were 30000, the unbind would run 30 seconds after the last progress
                // call.
                r = binder.unbindRunnable;
                if (!binder.unbindCalled.get()) {
                    Intrinsics.checkNotNullParameter(r, "r");
                    MainHandlerHolder.handler.removeCallbacks(r);
                    long l = binder.timeoutMs;
                    MainHandlerHolder.handler.postDelayed(r, l);
                }
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("uninstallDradaBexGame onProgress: ");
                    stringBuilder.append(current);
                    stringBuilder.append("/");
                    stringBuilder.append(total);
                    AppLog.Logger2.d("SCEGameController", stringBuilder.toString());
                } catch (Throwable th) {
                    // Any failure while building or writing the log line is turned into a failure
                    // value and dropped, so progress delivery to the remote side does not fail.
                    ResultKt.createFailure(th);
                }
                return;
            default:
                binder = owner;
                r = binder.unbindRunnable;
                if (!binder.unbindCalled.get()) {
                    Intrinsics.checkNotNullParameter(r, "r");
                    MainHandlerHolder.handler.removeCallbacks(r);
                    MainHandlerHolder.handler.postDelayed(r, binder.timeoutMs);
                }
        }
    }

    @Override
    public final void onUninstallResult(String id, String name, boolean success) {
        switch (kind) {
            case 0:
                // The listener hears the result only when unbindService() returns true. Its
                // exceptions are turned into a failure value rather than thrown back to the remote
                // caller.
                if (owner.unbindService()) {
                    CacheResultHandler listener = (CacheResultHandler) target;
                    try {
                        listener.onUninstallResult(success, name);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                return;
            default:
                if (owner.unbindService()) {
                    ControllerAdapter listener = (ControllerAdapter) target;
                    try {
                        listener.onUninstallResult(success, name);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Transaction codes from 1 to 16777215 carry the interface token first, and
        // enforceInterface rejects a parcel with a different descriptor before any argument is
        // read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("sdk.dradabex.embed.ISCEUninstallCallback");
        }
        // This code is answered with the descriptor string itself, without reading any arguments.
        if (code == 1598968902) {
            reply.writeString("sdk.dradabex.embed.ISCEUninstallCallback");
            return true;
        }
        if (code == 1) {
            // The parcel order is label, current, total; the label is read first, and Java
            // evaluates the two readInt calls left to right, so current comes before total.
            String value = data.readString();
            onProgress(data.readInt(), data.readInt(), value);
            reply.writeNoException();
            return true;
        } else if (code != 2) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // The parcel order is id string, success int, name string; any nonzero int counts as
            // success, and the id is read here but is not passed on to the listener.
            String value = data.readString();
            boolean success = data.readInt() != 0;
            onUninstallResult(value, data.readString(), success);
            reply.writeNoException();
            return true;
        }
    }
}
