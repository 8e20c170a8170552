/*
 * Binder interface that carries a login-certificate response, made of a certificate string and an
 * error string, from one process to another. The calling side uses Proxy, which writes the
 * descriptor token and then both strings and transacts code 1. The receiving side subclasses Stub,
 * whose onTransact checks the token and reads the two strings back in the same order before
 * calling onResponse. asInterface chooses the local Stub or a Proxy for a given Binder, and
 * Default does nothing.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetLoginCertificateCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.IGetLoginCertificateCallback";

    void onResponse(String certificate, String error) throws RemoteException;

    public static abstract class Stub extends Binder implements IGetLoginCertificateCallback {
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.IGetLoginCertificateCallback");
        }

        /**
         * Returns null for a null Binder, the Stub itself when it is attached in this process
         * under this descriptor, and otherwise a Proxy wrapping the Binder.
         */
        public static IGetLoginCertificateCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.IGetLoginCertificateCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IGetLoginCertificateCallback)) {
                return new Proxy(iBinder);
            }
            return (IGetLoginCertificateCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.IGetLoginCertificateCallback");
                    // Java evaluates arguments left to right, so the first string read becomes
                    // certificate and the second becomes error, matching the Proxy's write order;
                    // swapping either side would silently exchange the values. Either string may
                    // be null, because Parcel carries null strings.
                    onResponse(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Interface-query transaction: it replies with the descriptor string and reads no
                // arguments.
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.IGetLoginCertificateCallback");
                    return true;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.IGetLoginCertificateCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IGetLoginCertificateCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.IGetLoginCertificateCallback";
            }

            /**
             * Both strings go into the same Parcel after the token. The call blocks until the
             * remote side replies, and a remote exception comes back through readException.
             */
            public void onResponse(String certificate, String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IGetLoginCertificateCallback");
                    data.writeString(certificate);
                    data.writeString(error);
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
     * No-op fallback; asBinder returns null, so it is not tied to any Binder.
     */
    public static class Default implements IGetLoginCertificateCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResponse(String certificate, String error) throws RemoteException {
        }
    }
}
