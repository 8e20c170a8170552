package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy for a game process's IOfflineGlobalCallback (OfflineCallbackStub on the
 * other side): each call writes the token and its arguments in the order the stub reads them.
 */
public final class OfflineGlobalCallbackProxy implements LiteGameCallback {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static Parcel start(String id) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.taptap.game.launcher.runtime.IOfflineGlobalCallback");
        data.writeString(id);
        return data;
    }

    @Override
    public void onSuccess(String id) throws RemoteException {
        call(1, start(id));
    }

    @Override
    public void onResult(int code, String id, String message) {
        // The stub reads the id first, then the code, then the message.
        Parcel data = start(id);
        data.writeInt(code);
        data.writeString(message);
        try {
            call(2, data);
        } catch (RemoteException e) {
            // The interface declares no RemoteException for this call
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onFailure(String id) throws RemoteException {
        call(3, start(id));
    }

    @Override
    public void onProgress(String id, float progress) {
        Parcel data = start(id);
        data.writeFloat(progress);
        try {
            call(4, data);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStarted(String id) throws RemoteException {
        call(5, start(id));
    }
}
