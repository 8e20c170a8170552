package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The game container's binder interface (AIDL com.taptap.lite.game.ILiteGameContainer), served by
 * LiteGameContainerStub in a game process and reached through LiteGameContainerProxy: transaction 1
 * launchGame, 2 dispatchMessage, 3 notifyEvent.
 */
public interface ILiteGameContainer extends IInterface {
    Bundle launchGame(String appId, String launchId, int mode, String sessionId, String requestToken, String args)
            throws RemoteException;

    void dispatchMessage(String containerId, String functionName) throws RemoteException;

    void notifyEvent(String containerId, boolean destroyed, boolean isCrash) throws RemoteException;
}
