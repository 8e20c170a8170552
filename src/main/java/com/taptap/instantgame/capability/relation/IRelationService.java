/*
 * Exposes a relation service over Binder with one request method and a pair of listener methods.
 * call sends an action name and a JSON string together with an IRelationCallback binder, and
 * registerEventListener and unregisterEventListener each pass an IRelationEventCallback binder.
 * The Proxy writes the token and then the arguments under codes 1, 2 and 3. The Stub's onTransact
 * decodes them in the same order and turns each received binder back into a callback object
 * through that callback's own asInterface.
 */
package com.taptap.instantgame.capability.relation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRelationService extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.relation.IRelationService";

    /**
     * The method returns nothing, so any result can reach the caller only through callback, whose
     * Stub turns incoming onSuccess and onFailure parcels into calls.
     */
    public void call(String action, String dataJson, IRelationCallback callback) throws RemoteException;

    public void registerEventListener(IRelationEventCallback callback) throws RemoteException;

    public void unregisterEventListener(IRelationEventCallback callback) throws RemoteException;

    public static class Default implements IRelationService {
        public void call(String action, String dataJson, IRelationCallback callback) throws RemoteException {
        }

        public void registerEventListener(IRelationEventCallback callback) throws RemoteException {
        }

        public void unregisterEventListener(IRelationEventCallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IRelationService {
        /**
         * Codes 1 to 3 map to call, registerEventListener and unregisterEventListener; they must
         * agree with the literals used in the Proxy.
         */
        static final int TRANSACTION_call = 1;
        static final int TRANSACTION_registerEventListener = 2;
        static final int TRANSACTION_unregisterEventListener = 3;

        public Stub() {
            this.attachInterface(this, IRelationService.DESCRIPTOR);
        }

        public static IRelationService asInterface(IBinder ibinder) {
            IInterface iinterface;
            if (ibinder == null) {
                return null;
            }
            if (((iinterface = ibinder.queryLocalInterface(IRelationService.DESCRIPTOR)) == null) || !(iinterface instanceof IRelationService)) {
                return new Proxy(ibinder);
            }
            return (IRelationService) iinterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes in this range must start with the service's interface token, or
            // enforceInterface throws before any argument is read.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // Codes other than 1 to 3 go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                    }
                    // The binder becomes an IRelationEventCallback through its Stub.asInterface:
                    // the listener object itself if it lives in this process, otherwise a Proxy,
                    // and null if the binder read is null.
                    this.unregisterEventListener(IRelationEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                this.registerEventListener(IRelationEventCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else {
                // Arguments are read as action, then dataJson, then the callback binder, the order
                // in which the Proxy's call writes them.
                this.call(data.readString(), data.readString(), IRelationCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRelationService {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void call(String action, String dataJson, IRelationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationService.DESCRIPTOR);
                    data.writeString(action);
                    data.writeString(dataJson);
                    // writeStrongInterface writes the callback's binder, or a null binder for a
                    // null callback, so the service side can call back into this process.
                    data.writeStrongInterface(callback);
                    // The reply carries only the exception header; no result data is read from it.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IRelationService.DESCRIPTOR;
            }

            public void registerEventListener(IRelationEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationService.DESCRIPTOR);
                    // Register and unregister write the same single binder argument and differ
                    // only in the code passed to transact.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterEventListener(IRelationEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationService.DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    // Code 3 is dispatched to unregisterEventListener by the Stub; a blocking
                    // call, so this returns once the service has handled it.
                    this.mRemote.transact(3, data, reply, 0);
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
