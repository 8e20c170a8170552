/*
 * Declares the calls a game process makes to the host over binder. Only handleRequest returns an
 * answer, as a Bundle; every other call returns nothing.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The host's binder interface for game processes (AIDL com.taptap.lite.game.ILiteGameHost), served
 * by GameHostStub: transaction 1 registerContainer, 2 onSessionEvent, 3 handleRequest, 4
 * onChildMemoryTrim, 5 updateSessionState, 6 onGameSessionReport.
 */
public interface IGameHost extends IInterface {
    /**
     * The container hands over its own binder interface, named by process, family and pid.
     */
    void registerContainer(ILiteGameContainer endpoint, String processName, String family, int pid)
            throws RemoteException;

    void onSessionEvent(String event, String miniAppId, String sessionId, String extra, String processName,
                        long timestamp) throws RemoteException;

    Bundle handleRequest(String action, String payload, Bundle extras) throws RemoteException;

    void onChildMemoryTrim(int level, boolean critical, String processName, String family) throws RemoteException;

    /**
     * The container is passed as a bare IBinder here, not as the typed interface that
     * registerContainer takes.
     */
    void updateSessionState(IBinder container, String gameId, String sessionId) throws RemoteException;

    void onGameSessionReport(Bundle report) throws RemoteException;
}
