/*
 * Binder interface that reports a login outcome, one boolean, across processes. The boolean
 * travels as an int: Proxy writes 1 for true and 0 for false, and Stub's onTransact turns any
 * non-zero int back into true before calling onLogin. asInterface returns the local Stub when the
 * Binder is in this process and a Proxy otherwise, and Default ignores the call.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.ILoginCallback";

    void onLogin(boolean success) throws RemoteException;

    public static abstract class Stub extends Binder implements ILoginCallback {
        static final int TRANSACTION_onLogin = 1;

        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.ILoginCallback");
        }

        /**
         * Returns null for a null Binder, so a caller holding a missing callback gets null back
         * rather than a Proxy.
         */
        public static ILoginCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.ILoginCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ILoginCallback)) {
                return new Proxy(iBinder);
            }
            return (ILoginCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.ILoginCallback");
                    // Example: a Proxy call onLogin(true) writes 1, which reads back as true; any
                    // other non-zero int would also arrive as true, and only 0 gives false.
                    onLogin(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // Answers the interface-descriptor query without checking a token or reading data.
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.ILoginCallback");
                    return true;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.ILoginCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ILoginCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.ILoginCallback";
            }

            /**
             * Transacts code 1, the same code that the Stub dispatches to onLogin. The two must
             * stay equal, or the call falls to the default branch and is passed to Binder's own
             * onTransact.
             */
            public void onLogin(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.ILoginCallback");
                    data.writeInt(success ? 1 : 0);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Default implementation that does nothing on onLogin and returns null from asBinder.
     */
    public static class Default implements ILoginCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onLogin(boolean success) throws RemoteException {
        }
    }
}
