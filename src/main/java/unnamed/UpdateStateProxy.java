package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of IUpdateStateIPC for a listener in another process: transaction 1 carries
 * the state as an int (UpdateStateBinder is the serving side).
 */
public final class UpdateStateProxy implements UpdateStateListener {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onUpdateStateChanged(boolean hasUpdate) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.runtime.IUpdateStateIPC");
            data.writeInt(hasUpdate ? 1 : 0);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
