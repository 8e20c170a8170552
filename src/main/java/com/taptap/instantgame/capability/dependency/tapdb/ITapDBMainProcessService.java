/*
 * Defines the Binder contract through which a caller drives a service that may run in another
 * process: initialization, foreground and background notices, stopping, logging plain and purchase
 * events, and setting the user. Callers wrap an IBinder with Stub.asInterface. Each Proxy method
 * writes the interface token and its arguments into a Parcel and sends a one-way transaction.
 * Stub.onTransact reads the arguments back in the same order and calls the matching abstract
 * method. Methods that report an outcome do so through an ITapDBCallback binder rather than a
 * return value. Default implements every method as a no-op.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITapDBMainProcessService extends IInterface {
    String DESCRIPTOR = "com.taptap.instantgame.capability.dependency.tapdb.ITapDBMainProcessService";

    /**
     * Besides the seven strings, this passes a raw IBinder that the receiver gets unwrapped, plus
     * a callback for the outcome. Because the call is one-way, the only way the caller hears about
     * the result is through that callback.
     */
    void initialize(
            String appId,
            String clientId,
            String channel,
            String gameVersion,
            String instantgameUuid,
            String region,
            String libVersion,
            IBinder mainProcessBinder,
            ITapDBCallback callback
    ) throws RemoteException;

    /**
     * Takes no callback, so this one-way notification gives the caller no result of any kind; the
     * same holds for onBackground.
     */
    void onForeground(String traceId) throws RemoteException;

    void onBackground(String traceId) throws RemoteException;

    void stop(String traceId, ITapDBCallback callback) throws RemoteException;

    void logEvent(String type, String event, String payload, ITapDBCallback callback) throws RemoteException;

    void logPurchasedEvent(
            String productName,
            String productId,
            String orderId,
            double amount,
            String unit,
            String channel,
            String payload,
            ITapDBCallback callback
    ) throws RemoteException;

    void setUser(String userId, ITapDBCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements ITapDBMainProcessService {
        /**
         * These numbers do not follow the order in which the methods are declared above. Stub and
         * Proxy agree only because both use these constants, so a peer built with different
         * numbers would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_initialize = 1;
        static final int TRANSACTION_logEvent = 2;
        static final int TRANSACTION_logPurchasedEvent = 3;
        static final int TRANSACTION_onForeground = 4;
        static final int TRANSACTION_onBackground = 5;
        static final int TRANSACTION_stop = 6;
        static final int TRANSACTION_setUser = 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITapDBMainProcessService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface existing = binder.queryLocalInterface(DESCRIPTOR);
            if (existing != null && existing instanceof ITapDBMainProcessService) {
                return (ITapDBMainProcessService) existing;
            }

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // TRANSACTION_initialize equals FIRST_CALL_TRANSACTION (1), so this range covers every
            // user code here. INTERFACE_TRANSACTION and the other system codes skip the token
            // check.
            if (code >= TRANSACTION_initialize && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_initialize:
                    // Arguments are read in the order Proxy.initialize wrote them: seven strings,
                    // then the raw binder passed through as is, then the callback binder wrapped
                    // by asInterface. The callback arrives as null if the caller sent none.
                    initialize(
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readStrongBinder(),
                            ITapDBCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_logEvent:
                    // Three strings, then the callback. A null callback binder becomes a null
                    // ITapDBCallback here, so the implementation receives null rather than a no-op
                    // object.
                    logEvent(data.readString(), data.readString(), data.readString(), ITapDBCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_logPurchasedEvent:
                    // The double sits fourth, between orderId and unit, matching writeDouble in
                    // Proxy.logPurchasedEvent. For example, an amount of 6.0 occupies eight bytes
                    // between the orderId and unit strings; reading it in another slot or as a
                    // string would shift every later field.
                    logPurchasedEvent(
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readDouble(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            ITapDBCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    return true;
                case TRANSACTION_onForeground:
                    onForeground(data.readString());
                    return true;
                case TRANSACTION_onBackground:
                    onBackground(data.readString());
                    return true;
                case TRANSACTION_stop:
                    stop(data.readString(), ITapDBCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setUser:
                    setUser(data.readString(), ITapDBCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                default:
                    // Codes above 7 and unknown system codes fall back to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Holds only the remote IBinder and keeps no state between calls; each method obtains and
         * recycles its own Parcel.
         */
        public static class Proxy implements ITapDBMainProcessService {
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
            public void initialize(
                    String appId,
                    String clientId,
                    String channel,
                    String gameVersion,
                    String instantgameUuid,
                    String region,
                    String libVersion,
                    IBinder mainProcessBinder,
                    ITapDBCallback callback
            ) throws RemoteException {
                // Every Proxy method follows the same steps: obtain a Parcel, write the token,
                // write the arguments in parameter order, transact, then recycle in finally.
                // Recycling in finally returns the Parcel to the pool even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(clientId);
                    data.writeString(channel);
                    data.writeString(gameVersion);
                    data.writeString(instantgameUuid);
                    data.writeString(region);
                    data.writeString(libVersion);
                    data.writeStrongBinder(mainProcessBinder);
                    // writeStrongInterface writes the callback's asBinder, or a null binder when
                    // the callback is null. A callback of type ITapDBCallback.Default also goes
                    // out as null, because its asBinder returns null.
                    data.writeStrongInterface(callback);
                    // With FLAG_ONEWAY and a null reply, transact returns once the call is queued.
                    // The service runs initialize later, and nothing it throws comes back to this
                    // caller.
                    mRemote.transact(TRANSACTION_initialize, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void logEvent(String type, String event, String payload, ITapDBCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(event);
                    data.writeString(payload);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_logEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void logPurchasedEvent(
                    String productName,
                    String productId,
                    String orderId,
                    double amount,
                    String unit,
                    String channel,
                    String payload,
                    ITapDBCallback callback
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(productName);
                    data.writeString(productId);
                    data.writeString(orderId);
                    data.writeDouble(amount);
                    data.writeString(unit);
                    data.writeString(channel);
                    data.writeString(payload);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_logPurchasedEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onForeground(String traceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(traceId);
                    mRemote.transact(TRANSACTION_onForeground, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onBackground(String traceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(traceId);
                    mRemote.transact(TRANSACTION_onBackground, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stop(String traceId, ITapDBCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(traceId);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_stop, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setUser(String userId, ITapDBCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userId);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_setUser, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing and asBinder returns null, so a Default passed where a binder is
     * expected is sent across as null.
     */
    class Default implements ITapDBMainProcessService {
        @Override
        public void initialize(
                String appId,
                String clientId,
                String channel,
                String gameVersion,
                String instantgameUuid,
                String region,
                String libVersion,
                IBinder mainProcessBinder,
                ITapDBCallback callback
        ) throws RemoteException {
        }

        @Override
        public void onForeground(String traceId) throws RemoteException {
        }

        @Override
        public void onBackground(String traceId) throws RemoteException {
        }

        @Override
        public void stop(String traceId, ITapDBCallback callback) throws RemoteException {
        }

        @Override
        public void logEvent(String type, String event, String payload, ITapDBCallback callback) throws RemoteException {
        }

        @Override
        public void logPurchasedEvent(
                String productName,
                String productId,
                String orderId,
                double amount,
                String unit,
                String channel,
                String payload,
                ITapDBCallback callback
        ) throws RemoteException {
        }

        @Override
        public void setUser(String userId, ITapDBCallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
