/*
 * Sends a list of ShareType values from one process to another through a Binder. A caller wraps
 * the binder with Stub.asInterface and calls onResult. The Proxy flattens the list with
 * writeTypedList and transacts synchronously. The receiver's Stub.onTransact rebuilds the list
 * with ShareType.CREATOR and calls its own onResult. Each entry crosses as its single int, so the
 * receiver gets new objects rather than the sender's instances.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The main process's answer with the ways the game can be shared.
 */
public interface IShareTypeCallback extends IInterface {
    String DESCRIPTOR = "com.taptap.instantgame.capability.IShareTypeCallback";

    void onResult(List<ShareType> types) throws RemoteException;

    /** The server side: onTransact reads each call's arguments in the order the Proxy writes them. */
    abstract class Stub extends Binder implements IShareTypeCallback {
        /**
         * The only call code; the Stub and the Proxy must use the same value.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Lets queryLocalInterface return this object, so callers in the same process skip the
            // parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object itself in the same process, else a Proxy over the binder; null for null. */
        public static IShareTypeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IShareTypeCallback) {
                return (IShareTypeCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the count written by writeTypedList, then builds each item with
                    // CREATOR; a null list sent by the Proxy arrives as null, so onResult must
                    // accept null.
                    List<ShareType> types = data.createTypedArrayList(ShareType.CREATOR);
                    onResult(types);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShareTypeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(List<ShareType> types) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the size and then each element; a null list goes as size -1, and null
                    // elements are marked so they come back as null.
                    data.writeTypedList(types);
                    // Blocks until the receiver's onResult has run, since flags is 0.
                    remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    // Surfaces, as a local exception, any error the receiver recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
