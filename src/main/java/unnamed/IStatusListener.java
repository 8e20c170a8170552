/*
 * Binder callback that reports a boolean status for a given name.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusListener extends IInterface {
    void onStatus(String name, boolean progress) throws RemoteException;
}
