/*
 * Binder interface that returns a random game recommendation across processes: a success flag, a
 * message and an optional RecommendGameInfo. Proxy encodes the flag as 1 or 0, the message as a
 * string and the info through _Parcel, then transacts code 1. Stub's onTransact decodes the three
 * values in the same order and calls onResult. _Parcel puts a presence int before the object, so a
 * null RecommendGameInfo can be sent. asInterface chooses the local Stub or a Proxy, and Default
 * does nothing.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRandomRecommendGameCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.IRandomRecommendGameCallback";

    void onResult(boolean success, String message, RecommendGameInfo recommendGameInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IRandomRecommendGameCallback {
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, "com.taptap.instantgame.capability.IRandomRecommendGameCallback");
        }

        /**
         * A null Binder gives null; a Binder attached in this process under this descriptor is
         * returned as is; any other Binder is wrapped in a Proxy.
         */
        public static IRandomRecommendGameCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.taptap.instantgame.capability.IRandomRecommendGameCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRandomRecommendGameCallback)) {
                return new Proxy(iBinder);
            }
            return (IRandomRecommendGameCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (int) 1:
                    data.enforceInterface("com.taptap.instantgame.capability.IRandomRecommendGameCallback");
                    // Three reads in write order: an int turned into a boolean (non-zero is true),
                    // a string, then the marked object. The cast is needed because readTypedParcel
                    // is declared to return Object.
                    onResult(data.readInt() != 0, data.readString(), (RecommendGameInfo) _Parcel.readTypedParcel(data, RecommendGameInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case (int) 1598968902:
                    reply.writeString("com.taptap.instantgame.capability.IRandomRecommendGameCallback");
                    return true;
                default:
                    // User-defined transaction codes carry the interface token
                    if (code >= 1 && code <= 16777215) {
                        data.enforceInterface("com.taptap.instantgame.capability.IRandomRecommendGameCallback");
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRandomRecommendGameCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.taptap.instantgame.capability.IRandomRecommendGameCallback";
            }

            public void onResult(boolean success, String message, RecommendGameInfo recommendGameInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taptap.instantgame.capability.IRandomRecommendGameCallback");
                    data.writeInt(success ? 1 : 0);
                    data.writeString(message);
                    // Written last, after the message, because the Stub reads it last. Null is
                    // allowed and sends only the marker 0.
                    _Parcel.writeTypedParcel(data, recommendGameInfo);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IRandomRecommendGameCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(boolean success, String message, RecommendGameInfo recommendGameInfo) throws RemoteException {
        }
    }

    /**
     * Helpers that write a Parcelable with a leading presence int and read it back through a
     * Creator.
     */
    public static class _Parcel {
        public static void writeTypedParcel(Parcel parcel, RecommendGameInfo recommendGameInfo) {
            writeTypedObject(parcel, recommendGameInfo, 0);
        }

        public static Object readTypedParcel(Parcel parcel, Parcelable.Creator<RecommendGameInfo> creator) {
            return readTypedObject(parcel, creator);
        }

        /**
         * Example: for a non-null info the Parcel gets 1 followed by the object's own data from
         * writeToParcel with flags 0; for null it gets only 0.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Reads the marker first; when it is 0 no object data follows, so null is returned without
         * calling the Creator. Otherwise the Creator must consume exactly what writeToParcel
         * wrote.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
