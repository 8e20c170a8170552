package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackProxy implements ILaunchStateListener {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onLaunchStateChanged(String key, String value, boolean flag) throws RemoteException {
        // The reader must take the fields in this order: token, key, the flag as an int, value.
        // Flag 1 on transact makes the call one-way, so it returns without a reply.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.taptap.scegame.container.aidl.ISCECallbackInterface");
            parcel.writeString(key);
            parcel.writeInt(flag ? 1 : 0);
            parcel.writeString(value);
            this.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
