/*
 * Marshals each callback call into a Parcel and sends it as a blocking binder transaction through
 * remote. remote must be set before either method runs; a null remote throws NullPointerException,
 * though both parcels are still recycled in finally.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of "sdk.dradabex.embed.ISCEPreloadCallback", the preload requester's callback:
 * transaction 1 is progress (game id, progress, detail), transaction 2 completion (game id,
 * message, success as an int).
 */
public class PreloadCallback implements IInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void onProgress(String gameId, float progress, String detail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEPreloadCallback");
            data.writeString(gameId);
            data.writeFloat(progress);
            data.writeString(detail);
            // Flags 0 makes this a two-way call that waits for the receiver. The write order above
            // must match the order in which the receiving side reads.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void onComplete(String gameId, String message, boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("sdk.dradabex.embed.ISCEPreloadCallback");
            data.writeString(gameId);
            data.writeString(message);
            // The boolean travels as an int: true is written as 1, false as 0.
            data.writeInt(success ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
