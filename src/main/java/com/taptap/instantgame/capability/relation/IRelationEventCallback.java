/*
 * Carries named events with a string payload across Binder, using the same Stub and Proxy pairing
 * as the result callback. The Proxy writes the interface token, the event name and the data. The
 * Stub's onTransact reads them back in that order before calling onEvent. Only transaction code 1
 * is handled here; any other code falls through to Binder's default handling. Default is an empty
 * implementation with a null binder.
 */
package com.taptap.instantgame.capability.relation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRelationEventCallback extends IInterface {
    public static final String DESCRIPTOR = "com.taptap.instantgame.capability.relation.IRelationEventCallback";

    public void onEvent(String eventName, String eventData) throws RemoteException;

    public static class Default implements IRelationEventCallback {
        public void onEvent(String eventName, String eventData) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IRelationEventCallback {
        /**
         * Must match the literal 1 that the Proxy passes to transact.
         */
        static final int TRANSACTION_onEvent = 1;

        public Stub() {
            this.attachInterface(this, IRelationEventCallback.DESCRIPTOR);
        }

        public static IRelationEventCallback asInterface(IBinder ibinder) {
            IInterface iinterface;
            if (ibinder == null) {
                return null;
            }
            // Returns the in-process object when one is attached under this descriptor; otherwise
            // it wraps the binder in a Proxy.
            if (((iinterface = ibinder.queryLocalInterface(IRelationEventCallback.DESCRIPTOR)) == null) || !(iinterface instanceof IRelationEventCallback)) {
                return new Proxy(ibinder);
            }
            return (IRelationEventCallback) iinterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes in this range must carry this interface's token, or enforceInterface
            // throws before the event is read.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Java evaluates arguments left to right, so the first readString gives the name
                // and the second the data, matching the Proxy's write order.
                this.onEvent(data.readString(), data.readString());
                // Without this header the Proxy's readException would not find a normal result.
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRelationEventCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IRelationEventCallback.DESCRIPTOR;
            }

            public void onEvent(String eventName, String eventData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRelationEventCallback.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeString(eventData);
                    // Blocks until the listener's onEvent returns; an exception thrown there comes
                    // back through readException.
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
