package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of "com.taptap.instantgame.container.aidl.ICallbackInterface" for a game process's
 * listener in another process; CallbackInterfaceStub reads the name, then the flag.
 */
public final class StatusListenerProxy implements IStatusListener {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onStatus(String name, boolean progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.instantgame.container.aidl.ICallbackInterface");
            data.writeString(name);
            data.writeInt(progress ? 1 : 0);
            binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
