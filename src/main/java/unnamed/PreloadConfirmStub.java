/*
 * A hand-written Binder stub for the PreloadConfirm interface. It turns incoming transaction 1
 * into a Boolean passed to the supplied callback, answers the standard interface-descriptor query,
 * and hands every other code to Binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import kotlin.jvm.functions.Function1;

public final class PreloadConfirmStub extends Binder implements FullPackCallback {
    public final Function1 callback;

    public PreloadConfirmStub(Function1 callback) {
        super();
        this.callback = callback;
        // Registers this object as the local implementation for the descriptor, so a same-process
        // queryLocalInterface finds it directly.
        attachInterface(this, "com.taptap.game.launcher.runtime.PreloadConfirm");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel2, int i) throws RemoteException {
        Parcel data = parcel;
        Parcel reply = parcel2;
        final String tag3 = "com.taptap.game.launcher.runtime.PreloadConfirm";
        // Only codes 1 through 0xFFFFFF, the user transaction range, must carry the interface
        // token. System codes skip the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(tag3);
        }
        // This is IBinder.INTERFACE_TRANSACTION. The reply is the descriptor string.
        if (code == 1598968902) {
            reply.writeString(tag3);
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, i);
        } else {
            int j = data.readInt();
            boolean pk = false;
            // Any nonzero int means true. For example, 2 gives true and 0 gives false.
            if (j != 0) {
                pk = true;
            }
            onPreloadConfirmed(pk);
            reply.writeNoException();
            return true;
        }
    }

    @Override
    public final void onPreloadConfirmed(boolean allowed) {
        // For remote callers this runs on the binder thread that delivered the transaction.
        this.callback.invoke(Boolean.valueOf(allowed));
    }
}
