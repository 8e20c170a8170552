/*
 * Turns binder transactions for one preload into calls on the registered ProgressCallbacks.
 * onTransact decodes each code and its arguments and calls the matching method, which walks
 * callbacks in list order; in-process callers reach the same methods directly.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The requesting process's listener of one full-package preload (runOfflinePreload): the main
 * process reports through this binder, and each report goes on to the preload's callbacks.
 */
public final class OfflineJobSignal extends Binder implements IPreloadListener {
    public final String miniAppId;
    /**
     * Iteration works on a snapshot, so a callback added or removed during a report causes no
     * ConcurrentModificationException; one added mid-report misses that report.
     */
    public final CopyOnWriteArrayList<ProgressCallback> callbacks = new CopyOnWriteArrayList<>();

    public OfflineJobSignal(String miniAppId) {
        this.miniAppId = miniAppId;
        // Same-process queryLocalInterface then returns this object itself.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void setProgress(float progress) {
        for (ProgressCallback callback : callbacks) {
            callback.setProgress(progress);
        }
    }

    @Override
    public final void onSuccess() {
        for (ProgressCallback callback : callbacks) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onError(int code, String message) {
        for (ProgressCallback callback : callbacks) {
            callback.onError(code, message);
        }
    }

    @Override
    public final void onCancel() {
        for (ProgressCallback callback : callbacks) {
            callback.onCancel();
        }
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answered before enforceInterface, because this transaction carries no interface token to
        // check.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < TRANSACTION_setProgress || code > TRANSACTION_onCancel) {
            return super.onTransact(code, data, reply, flags);
        }
        // The token is the first thing in the parcel, so it must be read and checked before any
        // argument; a mismatch throws.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case TRANSACTION_setProgress:
                setProgress(data.readFloat());
                break;
            case TRANSACTION_onSuccess:
                onSuccess();
                break;
            case TRANSACTION_onError:
                // The int code is read before the message, so the sender must write them in that
                // order.
                onError(data.readInt(), data.readString());
                break;
            // Any code that passes the range check but matches none of the three cases above ends
            // up here.
            default:
                onCancel();
                break;
        }
        // Gives the caller's readException a clean reply.
        reply.writeNoException();
        return true;
    }
}
