/*
 * Each call borrows two Parcels from the pool and writes the interface token first, so the serving
 * side can check it. The call then goes through remote synchronously with flags 0. readException
 * rethrows any exception the serving side wrote back, before any result is read. Both parcels go
 * back to the pool in finally, even when transact throws a RemoteException.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a launch task in the main process ("com.taptap.game.launcher.runtime.ILaunchTaskIPC"),
 * served by LaunchTaskBinder: code 1 onDestroy, code 2 hasUpdate, code 3 registerListener,
 * code 4 unregisterListener. remote is set by MainProcessProxy before any call.
 */
public final class UpdateServiceProxy implements IUpdateService {
    /**
     * asBinder returns this unchanged, so it gives null until MainProcessProxy has set it.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onDestroy() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean hasUpdate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            // Any nonzero int reads as true, so a reply of 1 or 5 both mean an update is there.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregisterListener(UpdateStateListener listener) throws RemoteException {
        transactListener(4, listener);
    }

    @Override
    public void registerListener(UpdateStateListener listener) throws RemoteException {
        transactListener(3, listener);
    }

    /**
     * Register and unregister share this body and differ only in the transaction code, 3 or 4, by
     * which the serving side tells them apart.
     */
    private void transactListener(int code, UpdateStateListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            // The listener goes as its binder, so the other process can call back into it.
            data.writeStrongInterface(listener);
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
