/*
 * Turns each call into a synchronous binder transaction with flags 0. Each one writes the
 * interface token, adds the callback for the listener calls, then rethrows any exception the stub
 * recorded in the reply. Both parcels are recycled in finally, even when transact or readException
 * throws.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a subpackage pre-download task in another process
 * ("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross"), served by
 * PreDownloadTaskStub: code 1 onRelease, code 2 onProgress, code 3 start. remote is set by
 * MainProcessProxy before any call.
 */
public final class PlayerServiceProxy implements IPlayerService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onRelease(DownloadCallback callback) throws RemoteException {
        transactListener(1, callback);
    }

    @Override
    public void onProgress(DownloadCallback callback) throws RemoteException {
        transactListener(2, callback);
    }

    @Override
    public void start() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
            // start carries only the interface token.
            this.remote.transact(3, data, reply, 0);
            // Throws here when the remote side wrote an exception into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private void transactListener(int code, DownloadCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
            // Sends the callback as its binder so the other process can call it; a null callback
            // is written as a null binder.
            data.writeStrongInterface(callback);
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
