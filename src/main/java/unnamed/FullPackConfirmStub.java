/*
 * Binder stub that receives a full-pack result from another process and hands it to a Kotlin
 * callback. onTransact unmarshals transaction code 1 into a FullPackResponse and a confirm handle,
 * then calls onFullPackResult. If the response is non-null, onFullPackResult invokes the callback
 * with the response and a wrapped confirm handle. If the response is null, it answers the confirm
 * handle directly with false, or does nothing when there is no handle.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.taptap.game.launcher.bean.FullPackResponse;

import kotlin.jvm.functions.Function2;

public final class FullPackConfirmStub extends Binder implements IFullPackService {
    public final Function2 callback;

    public FullPackConfirmStub(Function2 callback) {
        // Registering this object under the descriptor makes queryLocalInterface in the same
        // process return it. onTransact checks incoming parcels against the same string.
        this.attachInterface(this, "com.taptap.game.launcher.runtime.ConfirmWrapper");
        this.callback = callback;
    }

    @Override
    public void onFullPackResult(FullPackResponse response, FullPackCallback confirm) {
        if (response != null) {
            // The confirm handle, which may be null, is wrapped before it is passed to the
            // callback together with the response.
            MultiActionFunction action = new MultiActionFunction(confirm, 14);
            this.callback.invoke(response, action);
        } else if (confirm != null) {
            confirm.onPreloadConfirmed(false);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only the user transaction range is checked. enforceInterface throws SecurityException
        // when the parcel's descriptor token does not match. System codes such as the descriptor
        // query fall outside this range.
        if (code >= 1 && code <= 0xFFFFFF) {
            data.enforceInterface("com.taptap.game.launcher.runtime.ConfirmWrapper");
        }

        // Interface descriptor query.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.ConfirmWrapper");
            return true;
        }

        // Every code other than 1 and the descriptor query goes to Binder's default handling.
        if(code != 1) {
            return super.onTransact(code, data, reply, flags);
        }

        Parcelable.Creator creator = FullPackResponse.CREATOR;
        // A leading int marks presence. Zero means the sender wrote null, so response stays null
        // and onFullPackResult takes the no-response path.
        FullPackResponse response = (FullPackResponse) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
        FullPackCallback confirm = null;
        IBinder binder = data.readStrongBinder();
        if(binder != null) {
            IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.runtime.PreloadConfirm");
            // A binder from another process has no local interface, so it is wrapped in a proxy
            // that forwards calls through that binder.
            if(local == null || !(local instanceof FullPackCallback)) {
                FullPackCallbackProxy proxy = new FullPackCallbackProxy();
                confirm = proxy;
                proxy.remote = binder;
            }
            else {
                confirm = (FullPackCallback) local;
            }
        }
        this.onFullPackResult(response, confirm);
        reply.writeNoException();
        return true;
    }
}
