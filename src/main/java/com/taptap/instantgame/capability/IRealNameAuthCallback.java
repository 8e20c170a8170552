/*
 * Binder interface that reports the outcome of a real-name authentication across processes as one
 * of three argument-free calls: pass, fail or error. Each outcome has its own transaction code, 1
 * for onPass, 2 for onFail and 3 for onError, and Proxy and Stub must agree on that mapping. Proxy
 * sends only the descriptor token with the chosen code and waits for the reply. Stub's onTransact
 * checks the token and calls the matching method. asInterface returns the local Stub or a Proxy,
 * and Default ignores all three calls.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRealNameAuthCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.IRealNameAuthCallback";

    void onError() throws RemoteException;

    void onFail() throws RemoteException;

    void onPass() throws RemoteException;

    public static abstract class Stub extends Binder implements IRealNameAuthCallback {
        /**
         * The codes run opposite to declaration order: onError is declared first but uses 3, and
         * onPass is declared last but uses 1. The Proxy methods and the onTransact cases use these
         * numbers as literals, not these constants, so changing a value here alone would not
         * change what is sent or dispatched.
         */
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onFail = 2;
        static final int TRANSACTION_onPass = 1;

        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.IRealNameAuthCallback");
        }

        public static IRealNameAuthCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.IRealNameAuthCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRealNameAuthCallback)) {
                return new Proxy(iBinder);
            }
            return (IRealNameAuthCallback) queryLocalInterface;
        }

        /**
         * Each handled case breaks out to the shared return true at the end; only unhandled codes
         * reach Binder's own onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Code 1 means pass. No arguments are read; only the token is checked before
                // onPass runs.
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    onPass();
                    reply.writeNoException();
                    break;
                case (int) 2:
                    data.enforceInterface("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    onFail();
                    reply.writeNoException();
                    break;
                case (int) 3:
                    data.enforceInterface("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    onError();
                    reply.writeNoException();
                    break;
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    break;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRealNameAuthCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.IRealNameAuthCallback";
            }

            /**
             * Carries no payload beyond the interface token; the transaction code alone tells the
             * Stub which outcome occurred.
             */
            public void onPass() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IRealNameAuthCallback");
                    // Code 3 must match the Stub's onError case; a mismatch would run a different
                    // outcome on the receiving side with no error raised.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback whose asBinder returns null; all three outcome methods do nothing.
     */
    public static class Default implements IRealNameAuthCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onPass() throws RemoteException {
        }

        public void onFail() throws RemoteException {
        }

        public void onError() throws RemoteException {
        }
    }
}
