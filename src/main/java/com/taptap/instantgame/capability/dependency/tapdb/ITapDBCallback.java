/*
 * Carries a single result, an int code and a String message, across a Binder connection.
 * Stub.asInterface turns an IBinder into either the local implementation or a Proxy.
 * Proxy.onResult packs both values into a Parcel and sends transaction 1 one-way. Stub.onTransact
 * unpacks them in the same order and calls the subclass's onResult.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITapDBCallback extends IInterface {
    String DESCRIPTOR = "com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback";

    void onResult(int code, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements ITapDBCallback {
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITapDBCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // In the process that created the Stub, queryLocalInterface returns that same object,
            // so calls go straight to it with no Parcel involved. A binder from another process is
            // wrapped in a Proxy instead.
            IInterface existing = binder.queryLocalInterface(DESCRIPTOR);
            if (existing != null && existing instanceof ITapDBCallback) {
                return (ITapDBCallback) existing;
            }

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside this range, so descriptor queries skip the check.
            // A user call whose Parcel does not start with this descriptor's token is rejected by
            // enforceInterface.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onResult:
                    // Reads the int, then the string, in exactly the order Proxy.onResult writes
                    // them; reordering either side would misparse the call.
                    onResult(data.readInt(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ITapDBCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    // FLAG_ONEWAY with no reply Parcel means transact returns without waiting for
                    // the remote onResult, and exceptions thrown there never reach this caller.
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    class Default implements ITapDBCallback {
        @Override
        public void onResult(int code, String message) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
