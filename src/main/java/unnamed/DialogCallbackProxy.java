/*
 * Client-side Binder proxy for IDialogCallback. Each call writes the interface token into a pooled
 * Parcel and calls transact on mRemote with its own code, 1 for onConfirm and 2 for onCancel. It
 * then rethrows any exception the remote side reported and turns the reply int into the boolean
 * result.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DialogCallbackProxy implements IDialogCallback {

    /**
     * Must be set before any call, or transact throws a NullPointerException. asBinder returns it
     * unchanged.
     */
    public IBinder mRemote;

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public final boolean onConfirm() throws RemoteException {
        boolean booleanValue;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(
                "com.taptap.game.launcher.runtime.IDialogCallback");
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
            // Any nonzero reply int counts as true.
            booleanValue = (0 != _reply.readInt());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return booleanValue;
    }

    @Override
    public final boolean onCancel() throws RemoteException {
        boolean booleanValue;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(
                "com.taptap.game.launcher.runtime.IDialogCallback");
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            booleanValue = (0 != _reply.readInt());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return booleanValue;
    }
}
