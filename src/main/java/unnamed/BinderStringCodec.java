package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public interface BinderStringCodec
{
    /**
     * Callers must handle both a failed binder call and an interrupted wait.
     */
    String readStringFromBinder(IBinder p0) throws RemoteException, InterruptedException;
}
