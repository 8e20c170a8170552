/*
 * Binder callback interface that receives the new update-availability flag.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface UpdateStateListener extends IInterface {
   void onUpdateStateChanged(boolean hasUpdate) throws RemoteException;
}
