/*
 * Binder interface that delivers a shortcut-creation result, a single int, across processes. Stub
 * is the receiving side: it registers the descriptor with attachInterface and unpacks incoming
 * transaction 1 into onResult. Proxy is the sending side: it writes the descriptor token and the
 * int into a Parcel and transacts code 1 on the remote Binder. asInterface picks between the local
 * object and a Proxy, and Default is a no-op implementation whose asBinder returns null.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICreateShortcutCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.ICreateShortcutCallback";

    void onResult(int result) throws RemoteException;

    public static abstract class Stub extends Binder implements ICreateShortcutCallback {
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.ICreateShortcutCallback");
        }

        /**
         * A null Binder yields null. When the Binder lives in this process and was attached with
         * this descriptor, the object itself is returned and calls skip parceling; otherwise calls
         * go through a new Proxy.
         */
        public static ICreateShortcutCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.ICreateShortcutCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICreateShortcutCallback)) {
                return new Proxy(iBinder);
            }
            return (ICreateShortcutCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Reads must mirror the Proxy's writes: the interface token is checked first,
                // which throws if it does not match, and then the one int is read and passed to
                // onResult.
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.ICreateShortcutCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    break;
                // IBinder.INTERFACE_TRANSACTION: the reply is the descriptor, so a caller can ask
                // which interface this Binder implements.
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.ICreateShortcutCallback");
                    break;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.ICreateShortcutCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ICreateShortcutCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.ICreateShortcutCallback";
            }

            /**
             * With flags of 0 the call waits for the reply. readException rethrows any exception
             * that the receiving onTransact reported, and the finally block recycles both Parcels
             * even when transact throws.
             */
            public void onResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.ICreateShortcutCallback");
                    data.writeInt(result);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements ICreateShortcutCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(int result) throws RemoteException {
        }
    }
}
