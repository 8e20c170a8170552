/*
 * Turns the five ISCEServerInterface calls into binder transactions with codes 1 to 5. Each call
 * obtains a data parcel and a reply parcel, writes the interface token and then its arguments, and
 * transacts synchronously with flags 0. It then rethrows any exception the server wrote into the
 * reply and recycles both parcels in finally. The two calls that answer a boolean share
 * transactForBoolean.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of "com.taptap.scegame.container.aidl.ISCEServerInterface" for a runtime process;
 * each call is written in the order ServerInterfaceStub reads it.
 */
public final class ServerInterfaceProxy implements RemoteService {
    private static final String DESCRIPTOR = "com.taptap.scegame.container.aidl.ISCEServerInterface";
    /**
     * Every method transacts on this binder, so it must be set to the server's binder before the
     * first call.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void registerCallback(ILaunchStateListener callback, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null callback is written as a null binder, which the server reads back as null.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // A 1 or 0 flag goes before the bundle so the reader knows whether a bundle follows;
            // null extras write only the int 0.
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(1, data, reply, 0);
            // Turns an exception recorded by the server into one thrown here, before any result is
            // read.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregisterCallback(ILaunchStateListener callback, String processName, String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            data.writeString(processName);
            data.writeString(appId);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean notifyAppIdChanged(String processName, String newAppId) throws RemoteException {
        return transactForBoolean(3, processName, newAppId);
    }

    @Override
    public void cleanPending(String processName, String appId, String launchToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(processName);
            data.writeString(appId);
            data.writeString(launchToken);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean releaseSlot(String processName, String appId) throws RemoteException {
        return transactForBoolean(5, processName, appId);
    }

    private boolean transactForBoolean(int code, String first, String second) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(first);
            data.writeString(second);
            remote.transact(code, data, reply, 0);
            reply.readException();
            // The server answers with an int: 0 gives false, and any other value such as 1 gives
            // true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
