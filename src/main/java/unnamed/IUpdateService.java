/*
 * Binder interface for an update service: callers ask whether an update exists, register or
 * unregister state listeners, and signal teardown.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateService extends IInterface {
   boolean hasUpdate() throws RemoteException;

   void onDestroy() throws RemoteException;

   void registerListener(UpdateStateListener listener) throws RemoteException;

   void unregisterListener(UpdateStateListener listener) throws RemoteException;
}
