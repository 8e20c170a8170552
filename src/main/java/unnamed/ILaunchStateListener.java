/*
 * Binder callback reporting a named launch state change and its status flag.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILaunchStateListener extends IInterface {
    void onLaunchStateChanged(String name, String displayName, boolean status) throws RemoteException;
}
