/*
 * Defines a two-method result callback carried over Binder. A local Stub receives incoming calls,
 * and a remote holder reaches it through a Proxy; each call is written into a Parcel as an
 * interface token followed by its arguments, then replayed on the Stub by onTransact. onSuccess
 * carries one JSON string, and onFailure carries a long code and a message. Code 1 means onSuccess
 * and 2 means onFailure on both sides, so the Proxy's write order and the Stub's read order must
 * stay in step. Default gives empty bodies and a null binder.
 */
package com.taptap.instantgame.capability.relation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRelationCallback extends IInterface {
    /**
     * Every Proxy call writes this as its interface token and the Stub checks it, so both
     * processes must hold the identical string or the check fails.
     */
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.relation.IRelationCallback";

    public void onSuccess(String jsonResult) throws RemoteException;

    public void onFailure(long errorCode, String errorMessage) throws RemoteException;

    public static class Default implements IRelationCallback {
        public void onSuccess(String jsonResult) throws RemoteException {
        }

        public void onFailure(long errorCode, String errorMessage) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IRelationCallback {
        /**
         * These numbers must match the literals the Proxy passes to transact and the branches
         * tested in onTransact.
         */
        static final int TRANSACTION_onFailure = 2;
        static final int TRANSACTION_onSuccess = 1;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object, so asInterface
            // in the same process skips the Proxy.
            this.attachInterface(this, IRelationCallback.DESCRIPTOR);
        }

        public static IRelationCallback asInterface(IBinder ibinder) {
            IInterface iinterface;
            if (ibinder == null) {
                return null;
            }
            // A local object of the right type is used directly; any other binder, such as one
            // from another process, is wrapped in a Proxy that marshals each call.
            if (((iinterface = ibinder.queryLocalInterface(IRelationCallback.DESCRIPTOR)) == null) || !(iinterface instanceof IRelationCallback)) {
                return new Proxy(ibinder);
            }
            return (IRelationCallback) iinterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes from 1 to 0xFFFFFF must begin with the interface token;
            // enforceInterface throws if the token differs, so a parcel meant for another
            // interface is rejected before any argument is read.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This code is answered with the descriptor alone, without calling any method.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                if (code != 2) {
                    // Codes other than 1 and 2 are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
                // Arguments are read in the order the Proxy writes them, long first and then
                // string; swapping them would misread the parcel.
                this.onFailure(data.readLong(), data.readString());
                // An empty exception header tells the caller's readException that the call
                // finished normally.
                reply.writeNoException();
                return true;
            } else {
                this.onSuccess(data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRelationCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IRelationCallback.DESCRIPTOR;
            }

            public void onFailure(long errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationCallback.DESCRIPTOR);
                    data.writeLong(errorCode);
                    data.writeString(errorMessage);
                    // Flags 0 makes this a blocking call, so the caller waits until the other
                    // side's onFailure returns.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows on this side any exception the Stub recorded in the reply.
                    reply.readException();
                    return;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSuccess(String jsonResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationCallback.DESCRIPTOR);
                    data.writeString(jsonResult);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
