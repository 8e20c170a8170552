/*
 * Turns IGameHost calls made in a game process into binder transactions on the host's
 * ILiteGameHost. Five of the six methods make a blocking transact with a reply parcel and then
 * call readException, so a failure the host writes into the reply is rethrown here.
 * onGameSessionReport is instead sent one-way, with no reply. Every method obtains its parcels
 * first and recycles them in finally, so they go back to the pool even when transact or
 * readException throws.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A game process's side of the host's ILiteGameHost binder (GameHostStub in the host process).
 * Each call writes the interface token, then the arguments in the order the stub reads them.
 */
public final class GameHostProxy implements IGameHost {
    /**
     * The token every call writes first; it must equal the descriptor the host-side stub expects,
     * or the stub will not read the arguments.
     */
    public static final String DESCRIPTOR = "com.taptap.lite.game.ILiteGameHost";

    public final IBinder binder;

    public GameHostProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void registerContainer(ILiteGameContainer endpoint, String processName, String family, int pid)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null endpoint is written as a null binder, so the host receives null instead of
            // this call failing on asBinder.
            data.writeStrongBinder(endpoint != null ? endpoint.asBinder() : null);
            data.writeString(processName);
            data.writeString(family);
            data.writeInt(pid);
            // Codes 1 to 6 select the method on the stub side, so a code can only change if both
            // sides change together.
            binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionEvent(String event, String miniAppId, String sessionId, String extra, String processName,
                               long timestamp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(event);
            data.writeString(miniAppId);
            data.writeString(sessionId);
            data.writeString(extra);
            data.writeString(processName);
            data.writeLong(timestamp);
            binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Bundle handleRequest(String action, String payload, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(action);
            data.writeString(payload);
            // A Bundle travels after an int flag, 0 meaning null.
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            binder.transact(3, data, reply, 0);
            reply.readException();
            // The result comes back behind the same int flag: nonzero means a Bundle follows, and
            // zero returns null.
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onChildMemoryTrim(int level, boolean critical, String processName, String family)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // processName and family are written before level and critical, unlike the parameter
            // order; the stub reads them in this order, so the writes must not be reordered to
            // match the signature.
            data.writeString(processName);
            data.writeString(family);
            data.writeInt(level);
            data.writeInt(critical ? 1 : 0);
            binder.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateSessionState(IBinder container, String gameId, String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(container);
            data.writeString(gameId);
            data.writeString(sessionId);
            binder.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onGameSessionReport(Bundle report) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (report != null) {
                data.writeInt(1);
                report.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // One-way: the stub writes no reply for it.
            binder.transact(6, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Only the data parcel exists here; a one-way transact returns once the call is
            // queued, without waiting for the host or seeing its errors.
            data.recycle();
        }
    }
}
