/*
 * Each call is one blocking transaction (flags 0) on remote. An exception the other process
 * reports in the reply is rethrown to the caller, and both parcels are recycled in every case.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of "sdk.dradabex.embed.ISCEUninstallCallback" for a callback living in another
 * process; writes each call in the order UninstallCallbackStub reads it.
 */
public final class ProxyUninstallCallback implements UninstallCallback {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onProgress(int current, int total, String label) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEUninstallCallback");
            // The label is written before the two counts, although the signature lists it last;
            // the stub reads fields by position, so this order must not change.
            data.writeString(label);
            data.writeInt(current);
            data.writeInt(total);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onUninstallResult(String gameId, String message, boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEUninstallCallback");
            data.writeString(gameId);
            // The flag travels as an int, 1 for success and 0 otherwise, between the game id and
            // the message.
            data.writeInt(success ? 1 : 0);
            data.writeString(message);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
