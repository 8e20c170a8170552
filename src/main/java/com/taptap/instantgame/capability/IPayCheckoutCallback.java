/*
 * Binder interface that returns a checkout result, an int code plus a message string, to another
 * process. Proxy writes the descriptor token, then the int, then the string, and transacts code 1.
 * Stub's onTransact checks the token, reads the int and the string in that same order and calls
 * onResult. asInterface gives back the local Stub or wraps a remote Binder in a Proxy, and Default
 * is a no-op.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayCheckoutCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.IPayCheckoutCallback";

    void onResult(int code, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements IPayCheckoutCallback {
        static final int TRANSACTION_onResult = 1;

        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * finds it when caller and callee share a process.
         */
        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.IPayCheckoutCallback");
        }

        public static IPayCheckoutCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.IPayCheckoutCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPayCheckoutCallback)) {
                return new Proxy(iBinder);
            }
            return (IPayCheckoutCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.IPayCheckoutCallback");
                    // The int is read first and the string second, as the Proxy writes them;
                    // message may arrive as null.
                    onResult(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                // Interface-query transaction, answered with the descriptor alone.
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.IPayCheckoutCallback");
                    return true;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.IPayCheckoutCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IPayCheckoutCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.IPayCheckoutCallback";
            }

            /**
             * The int parameter named code is payload written into the Parcel; it is not the
             * transaction code, which is always 1 in the transact call below. Flags 0 make the
             * call wait for the reply, and both Parcels are recycled in finally.
             */
            public void onResult(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IPayCheckoutCallback");
                    data.writeInt(code);
                    data.writeString(message);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IPayCheckoutCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(int code, String message) throws RemoteException {
        }
    }
}
