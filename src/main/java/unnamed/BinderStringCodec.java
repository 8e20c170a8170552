/*
 * Contract for reading a String from an IBinder, which may fail remotely or be interrupted.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public interface BinderStringCodec
{
    String readStringFromBinder(IBinder binder) throws RemoteException, InterruptedException;
}
