/*
 * Packs each ILoadProxy call into a Parcel and sends it synchronously over the remote binder.
 * start opens the data parcel with the interface token, each method appends its arguments, and
 * call transacts, rethrows any exception the remote side reported and returns the reply; callVoid
 * then drops that reply. The data parcel is recycled on every path, while a returned reply belongs
 * to its caller until recycled.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;

/**
 * Client-side binder proxy for a game process's ILoadProxy (LoadProxyBinder unpacks it there): each
 * call writes the token and its arguments in the order the stub reads them, with the stub's
 * transaction code.
 */
public final class LoadProxyClient implements ILoadProxy {
    /**
     * A null remote makes transact throw NullPointerException, which call rethrows after recycling
     * both parcels.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.taptap.game.launcher.runtime.ILoadProxy");
        return data;
    }

    /** Transacts synchronously and hands back the reply after the remote exception check. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        // Flags 0 makes the transaction blocking: the call waits until the stub has run the method
        // and written its reply.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Reads the header the stub writes with writeNoException; if the remote side wrote an
            // exception instead, it is rethrown here before any result is read.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // No caller will receive the reply on failure, so it is recycled here; on success its
            // ownership passes to the caller.
            reply.recycle();
            throw e;
        } finally {
            // Runs after both success and failure, since the data parcel is spent once transact
            // returns.
            data.recycle();
        }
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        // Used by codes 1 to 10, whose stub cases write nothing after the no-exception header.
        call(code, data).recycle();
    }

    private static void writeNullable(Parcel data, Parcelable value) {
        // A nullable Parcelable is preceded by an int flag, where 0 means null.
        if (value != null) {
            // The 1 or 0 flag must match the stub's readInt check, or every following field is
            // read from the wrong offset.
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    @Override
    public void onLoadResult(String source, LoadResult result) throws RemoteException {
        Parcel data = start();
        data.writeString(source);
        writeNullable(data, result);
        callVoid(1, data);
    }

    @Override
    public void setLoadingState(LoadingUIBean bean) throws RemoteException {
        Parcel data = start();
        writeNullable(data, bean);
        callVoid(2, data);
    }

    @Override
    public void reportLaunch(LaunchOption option) throws RemoteException {
        Parcel data = start();
        writeNullable(data, option);
        callVoid(3, data);
    }

    @Override
    public void requestMiniAppPackage(String miniAppId, String displayName, String title, boolean autoConfirm,
            IDialogCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeString(miniAppId);
        data.writeString(displayName);
        data.writeString(title);
        data.writeInt(autoConfirm ? 1 : 0);
        // A null callback writes a null binder, which the stub turns back into a null
        // IDialogCallback.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        callVoid(4, data);
    }

    @Override
    public void openTapUpdate() throws RemoteException {
        // No arguments follow the token.
        callVoid(5, start());
    }

    @Override
    public void notifyLoadStart() throws RemoteException {
        callVoid(6, start());
    }

    @Override
    public void onLoadError(int code, String message) throws RemoteException {
        Parcel data = start();
        data.writeInt(code);
        data.writeString(message);
        callVoid(7, data);
    }

    @Override
    public void restartGame(String miniAppId, String intent) throws RemoteException {
        Parcel data = start();
        data.writeString(miniAppId);
        data.writeString(intent);
        callVoid(8, data);
    }

    @Override
    public void shutdownGame(String miniAppId, String intent) throws RemoteException {
        Parcel data = start();
        data.writeString(miniAppId);
        data.writeString(intent);
        callVoid(9, data);
    }

    @Override
    public void notifyGameStart(String miniAppId) throws RemoteException {
        Parcel data = start();
        data.writeString(miniAppId);
        callVoid(10, data);
    }

    /**
     * The game process's download listener. Only a binder of this process resolves to one: no
     * proxy of IDownloadService exists, so a remote one gives null.
     */
    @Override
    public IDownloadService getLoaderFlow() throws RemoteException {
        Parcel reply = call(11, start());
        try {
            IBinder binder = reply.readStrongBinder();
            // The instanceof check yields null instead of a ClassCastException when the local
            // object under this descriptor is not an IDownloadService.
            IInterface local = binder != null ? binder.queryLocalInterface("com.taptap.game.launcher.runtime.IDownloadLifecycleManager") : null;
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getSessionId() throws RemoteException {
        Parcel reply = call(12, start());
        try {
            // The string is copied out before the finally recycles the reply, so the returned
            // value stays valid.
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }
}
