/*
 * Binder-side receiver for a dialog callback interface. Each incoming transaction is checked
 * against the interface descriptor and dispatched to onConfirm or onCancel, and the boolean answer
 * is written back to the caller. Subclasses supply both callbacks.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DialogCallbackStub extends Binder implements IDialogCallback {
    public DialogCallbackStub() {
        String str = "com.taptap.game.launcher.runtime.IDialogCallback";
        attachInterface(this, str);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 form Binder's range for user calls, so only these must carry
        // the matching interface token.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.runtime.IDialogCallback");
        }
        // 1598968902 is Binder's interface query code, answered with the descriptor string alone.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.IDialogCallback");
            return true;
        } else if (code != 1) {
            if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            boolean cancelled = onCancel();
            reply.writeNoException();
            // The result travels as an int, 1 for true and 0 for false, after the no-exception
            // marker that the proxy reads first.
            reply.writeInt(cancelled ? 1 : 0);
            return true;
        } else {
            boolean result = onConfirm();
            reply.writeNoException();
            reply.writeInt(((result ? 1 : 0)));
            return true;
        }
    }
}
