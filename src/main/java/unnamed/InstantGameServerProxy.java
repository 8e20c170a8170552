/*
 * Turns the two InstantGameServer results into binder transactions on remote. Each call writes the
 * interface token and the listener's binder. Code 1 then adds a presence flag and the bundle, and
 * code 2 adds one string. Each call sends the transaction and rethrows any exception the reply
 * carries.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of "com.taptap.instantgame.container.aidl.IIGServerInterface" for a game process;
 * InstantGameServerStub reads transaction 1 as the listener, a bundle flag and the bundle, and 2 as
 * the listener and the process name.
 */
public final class InstantGameServerProxy implements InstantGameServer {
    /**
     * This must be set before any result is sent, since call transacts on it without a check.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(IStatusListener plugin, Bundle response) {
        call(1, plugin, response, null);
    }

    @Override
    public void onFailure(IStatusListener plugin, String error) {
        // The error text travels in the string slot that call names processName.
        call(2, plugin, null, error);
    }

    private void call(int code, IStatusListener plugin, Bundle response, String processName) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.instantgame.container.aidl.IIGServerInterface");
            // A null listener is written as a null binder instead of failing here.
            data.writeStrongBinder(plugin != null ? plugin.asBinder() : null);
            if (code == 1) {
                // The 1 or 0 tells the reader whether a bundle follows; a null response writes
                // only the 0.
                data.writeInt(response != null ? 1 : 0);
                if (response != null) {
                    response.writeToParcel(data, 0);
                }
            } else {
                data.writeString(processName);
            }
            remote.transact(code, data, reply, 0);
            // This rethrows an exception that the remote side recorded in the reply.
            reply.readException();
        } catch (RemoteException e) {
            // The interface methods declare no checked exception, so RemoteException is wrapped
            // unchecked.
            throw new RuntimeException(e);
        } finally {
            // Both parcels are recycled on every path, including after a thrown exception.
            reply.recycle();
            data.recycle();
        }
    }
}
