/*
 * Each listener method writes the interface's DESCRIPTOR token and its arguments into a fresh
 * Parcel, then hands it to call. call sends it with the matching transaction code, waits for the
 * reply and rethrows any exception the remote side wrote back. remote must be set before any
 * method runs.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The main process's handle on a requesting process's preload listener (IPreloadListener), made by
 * MainProcessStub from the binder the request carries.
 */
public final class PreloadCallbackProxy implements IPreloadListener {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void setProgress(float progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeFloat(progress);
        call(TRANSACTION_setProgress, data);
    }

    @Override
    public final void onSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // onSuccess and onCancel carry only the token, so the transaction code alone tells the
        // receiver which event it is.
        call(TRANSACTION_onSuccess, data);
    }

    @Override
    public final void onError(int code, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(code);
        data.writeString(message);
        call(TRANSACTION_onError, data);
    }

    @Override
    public final void onCancel() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        call(TRANSACTION_onCancel, data);
    }

    /**
     * Takes ownership of data and recycles it with the reply in finally, even when transact or
     * readException throws.
     */
    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
