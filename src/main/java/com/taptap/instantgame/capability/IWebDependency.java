package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The main process's web resources as a binder; the game side only hands it on, so it has no calls.
 */
public interface IWebDependency extends IInterface {
    String DESCRIPTOR = "com.taptap.instantgame.capability.IWebDependency";


    /** The server side: onTransact reads each call's arguments in the order the Proxy writes them. */
    abstract class Stub extends Binder implements IWebDependency {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object itself in the same process, else a Proxy over the binder; null for null. */
        public static IWebDependency asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWebDependency) {
                return (IWebDependency) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWebDependency {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
