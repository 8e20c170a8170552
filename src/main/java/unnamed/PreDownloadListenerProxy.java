/*
 * Client-side Binder proxy that forwards pre-download progress, success and failure callbacks to a
 * listener in another process. Each call writes the interface token, marshals its arguments into a
 * fresh Parcel and makes a synchronous transaction with flag 0. It then reads back any exception
 * the remote side reported. remote must be assigned before any callback, because every method
 * dereferences it.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PreDownloadListenerProxy implements DownloadCallback {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onFail() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the one the receiving stub enforces, or the other side rejects
            // the call.
            data.writeInterfaceToken("com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
            // Transaction codes are 3 for failure, 1 for progress and 2 for success; both ends
            // must agree on them.
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onProgress(int progress, long downloaded, long total) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
                // The write order of int, long, long must match the read order on the receiving
                // side.
                data.writeInt(progress);
                data.writeLong(downloaded);
                data.writeLong(total);
                this.remote.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable e) {
            // Any failure, including RemoteException, escapes unchecked because onProgress
            // declares no checked exception.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final void onSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
