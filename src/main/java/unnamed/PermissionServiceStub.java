/*
 * Serves permission requests across a Binder. A caller sends a key and a callback binder, and the
 * stub queues the callback under that key in PermissionAct.pendingCallbacks. It then starts
 * PermissionAct with the same key as an extra. That map is the state shared with the activity.
 * Transaction codes other than the first call and the interface query fall through to Binder.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.infra.widgets.permission.PermissionAct;
import com.taptap.infra.widgets.permission.TapPermissionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Lazy;

public final class PermissionServiceStub extends Binder implements IInterface {
    public final TapPermissionService service;

    public PermissionServiceStub(TapPermissionService service) {
        this.service = service;
        attachInterface(this, "com.taptap.widgets.permission.IPermissionService");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IPermissionCallback callback;
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            // INTERFACE_TRANSACTION, the platform interface query, is answered with this
            // descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.taptap.widgets.permission.IPermissionService");
            return true;
        }
        // Throws if the parcel was not written with this descriptor, and does so before any
        // argument is read.
        data.enforceInterface("com.taptap.widgets.permission.IPermissionService");
        // Arguments are read in the order the caller wrote them: the key first, then the callback
        // binder.
        String key = data.readString();
        IBinder readStrongBinder = data.readStrongBinder();
        if (readStrongBinder == null) {
            callback = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.taptap.widgets.permission.IPermissionCallback");
            // A callback from the same process is used directly, while a remote one is wrapped in
            // a proxy that holds its binder.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPermissionCallback)) {
                PermissionCallbackProxy proxy = new PermissionCallbackProxy();
                proxy.remote = readStrongBinder;
                callback = proxy;
            } else {
                callback = (IPermissionCallback) queryLocalInterface;
            }
        }
        // A null callback is still wrapped and registered.
        LineAppender lineAppender = new LineAppender(callback, 10);
        // Registers the callback under the key and opens the permission screen.
        if (key != null && key.length() != 0) {
            Lazy callbacks = PermissionAct.pendingCallbacks;
            List list = (List) ((Map) callbacks.getValue()).get(key);
            if (list == null) {
                ArrayList<Object> newList = new ArrayList<>();
                newList.add(lineAppender);
                ((Map) callbacks.getValue()).put(key, newList);
            } else if (!list.contains(lineAppender)) {
                list.add(lineAppender);
            }
            Context context = this.service;
            Intent intent = new Intent(context, PermissionAct.class);
            intent.putExtra("key", key);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
            // service context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        reply.writeNoException();
        return true;
    }
}
