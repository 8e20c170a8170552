/*
 * Turns each relay call into a synchronous binder transaction on the remote object. register sends
 * code 1 and notifyState sends code 2, and both go through one helper that packs the same four
 * values.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of AppLifecycleRelay, as AIDL gives it: writes the fields in the order
 * AppLifecycleRelayStub reads them (binder, pid, state, timestamp).
 */
public final class AppLifecycleRelayProxy implements AppLifecycleRelay {
    private static final String DESCRIPTOR = "com.taptap.lite.lifecycle.AppLifecycleRelay";
    public final IBinder remote;

    public AppLifecycleRelayProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void register(IBinder client, int pid, int state, long timestamp) throws RemoteException {
        send(1, client, pid, state, timestamp);
    }

    @Override
    public void notifyState(IBinder client, int pid, int state, long timestamp) throws RemoteException {
        send(2, client, pid, state, timestamp);
    }

    private void send(int code, IBinder client, int pid, int state, long timestamp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first so that the receiving side can check it against its own
            // descriptor before it reads the fields.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(client);
            data.writeInt(pid);
            data.writeInt(state);
            data.writeLong(timestamp);
            // Flags 0 means the call is not one-way, so it blocks until the stub has written its
            // reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the stub wrote into the reply, so a failure on the
            // relay's side reaches the caller here.
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
