/*
 * A client-side Binder proxy for the full-pack result service. onFullPackResult writes the
 * interface descriptor, an optional response and a callback binder into a Parcel. It sends them to
 * the remote binder as transaction 1 and rethrows any exception the remote side reported.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.bean.FullPackResponse;

public final class ConfirmWrapperProxy implements IFullPackService {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onFullPackResult(FullPackResponse response, FullPackCallback callback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.runtime.ConfirmWrapper");
            // A leading 1 or 0 tells the receiver whether a response follows, so a null response
            // is sent as just the 0.
            if (response != null) {
                data.writeInt(1);
                response.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongInterface(callback);
            // Flag 0 makes this a blocking two-way call, and readException then raises a remote
            // failure on this thread.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
