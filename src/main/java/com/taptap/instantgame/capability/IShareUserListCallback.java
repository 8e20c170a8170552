/*
 * Returns a list of ShareUserInfo entries across a Binder. A caller wraps the binder with
 * Stub.asInterface. The Proxy writes the list with writeTypedList and transacts synchronously.
 * Stub.onTransact rebuilds the list with ShareUserInfo.CREATOR and passes it to the receiver's
 * onResult. The element format is whatever ShareUserInfo writes and reads, so its writeToParcel
 * and CREATOR must stay in the same order for the list to survive the trip.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The main process's answer with a page of the friends the game can be shared to.
 */
public interface IShareUserListCallback extends IInterface {
    String DESCRIPTOR = "com.taptap.instantgame.capability.IShareUserListCallback";

    void onResult(List<ShareUserInfo> users) throws RemoteException;

    /** The server side: onTransact reads each call's arguments in the order the Proxy writes them. */
    abstract class Stub extends Binder implements IShareUserListCallback {
        /**
         * The only call code; the Stub and the Proxy must agree on it.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface can return it directly within
            // one process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object itself in the same process, else a Proxy over the binder; null for null. */
        public static IShareUserListCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IShareUserListCallback) {
                return (IShareUserListCallback) local;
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
                    // Rebuilds each entry with CREATOR after reading the count; a null list from
                    // the Proxy arrives as null, so onResult must handle null as well as an empty
                    // list.
                    List<ShareUserInfo> users = data.createTypedArrayList(ShareUserInfo.CREATOR);
                    onResult(users);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShareUserListCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(List<ShareUserInfo> users) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the size and then each user; a null list goes as size -1.
                    data.writeTypedList(users);
                    // Flags 0 makes the call block until the receiver's onResult returns.
                    remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    // Rethrows locally any exception the receiver reported.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so the pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
