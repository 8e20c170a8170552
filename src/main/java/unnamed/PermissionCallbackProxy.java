package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback of another process: onResult goes over its binder as a one-way call, so the service
 * never waits on the client.
 */
public final class PermissionCallbackProxy implements IPermissionCallback {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onResult(boolean granted) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(granted ? 1 : 0);
            // 1 is IBinder.FLAG_ONEWAY.
            this.remote.transact(TRANSACTION_ON_RESULT, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
