package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Caller side of "sdk.dradabex.embed.ISCEGameSizeCallback" for a callback in another process; the
 * stub echoes the map back, which is read and dropped.
 */
public final class GameSizeCallbackProxy implements GameSizeCallback {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(HashMap sizes) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEGameSizeCallback");
            data.writeMap(sizes);
            remote.transact(1, data, reply, 0);
            reply.readException();
            reply.readHashMap(GameSizeCallbackProxy.class.getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
