/*
 * Carries one success flag and one text message from one process to another through a Binder. A
 * caller wraps the remote binder with Stub.asInterface and calls onResult on the Proxy. The Proxy
 * writes the interface token, the flag as an int and the message into a Parcel, then makes a
 * blocking transact. In the receiving process, a subclass of Stub gets onTransact, which checks
 * the token, reads the two values back in the same order and passes them to its own onResult.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The main process's answer to a share of the game to friends: whether it went out, and why not.
 */
public interface IShareGameToFriendsCallback extends IInterface {
    /**
     * Written first in every call and checked by enforceInterface, so both ends must use exactly
     * this string; asInterface also uses it for the same-process lookup.
     */
    String DESCRIPTOR = "com.taptap.instantgame.capability.IShareGameToFriendsCallback";

    void onResult(boolean success, String message) throws RemoteException;

    /** The server side: onTransact reads each call's arguments in the order the Proxy writes them. */
    abstract class Stub extends Binder implements IShareGameToFriendsCallback {
        /**
         * The only call code, FIRST_CALL_TRANSACTION plus 0; the Stub and the Proxy must agree on
         * it.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it, which lets
            // asInterface skip the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object itself in the same process, else a Proxy over the binder; null for null. */
        public static IShareGameToFriendsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IShareGameToFriendsCallback) {
                return (IShareGameToFriendsCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered with no token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag travels as an int: 1 for true and 0 for false, and any non-zero
                    // value reads as true.
                    boolean success = data.readInt() != 0;
                    String message = data.readString();
                    onResult(success, message);
                    // Writes the marker that the Proxy's readException reads as a call without an
                    // error.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles the framework's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShareGameToFriendsCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean success, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This must stay in step with the read in onTransact.
                    data.writeInt(success ? 1 : 0);
                    data.writeString(message);
                    // Flags 0 makes the call synchronous, so it blocks until the receiver's
                    // onTransact returns.
                    remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    // Rethrows locally any exception the receiver recorded in the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws; they must not be touched after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
