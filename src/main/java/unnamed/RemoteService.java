package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "com.taptap.scegame.container.aidl.ISCEServerInterface" of the main process's
 * slot service (SCEDradaBexMainService), called by each runtime process.
 */
public interface RemoteService extends IInterface {
    /** Registers the process's launch-state callback; extras: processName, appId, launchToken, activityCreateTime. */
    void registerCallback(ILaunchStateListener callback, Bundle extras) throws RemoteException;

    void unregisterCallback(ILaunchStateListener callback, String processName, String appId) throws RemoteException;

    boolean notifyAppIdChanged(String processName, String newAppId) throws RemoteException;

    /** Frees the process's slot while it is still pending for this appId and token. */
    void cleanPending(String processName, String appId, String launchToken) throws RemoteException;

    boolean releaseSlot(String processName, String appId) throws RemoteException;
}
