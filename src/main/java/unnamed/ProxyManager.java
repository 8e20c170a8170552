/*
 * Turns each call into one blocking Binder transaction on remote, which must be set before any
 * call: the interface token, the argument, then the callback's binder or null. Any exception the
 * service wrote into the reply is rethrown here.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Caller side of "sdk.dradabex.embed.ISCEManager" for the service in another process: uninstall
 * by game id or URL (1), by launch params (2), and the sizes of the listed games (3), written in
 * the order UninstallServiceStub reads them.
 */
public final class ProxyManager implements EventBridge {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void unsubscribe(String gameId, UninstallCallback callback) throws RemoteException {
        transactWithCallback(1, gameId, callback);
    }

    @Override
    public void subscribe(String launchParams, UninstallCallback callback) throws RemoteException {
        transactWithCallback(2, launchParams, callback);
    }

    @Override
    public void publishBatch(ArrayList gameIds, GameSizeCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEManager");
            // The service's answer comes back as a string list that is read into the same gameIds
            // list the caller passed, replacing what that list held.
            data.writeStringList(gameIds);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(3, data, reply, 0);
            reply.readException();
            reply.readStringList(gameIds);
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Serves codes 1 and 2, whose requests differ only in the transaction code and in what the
     * single string means.
     */
    private void transactWithCallback(int code, String text, UninstallCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEManager");
            data.writeString(text);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
