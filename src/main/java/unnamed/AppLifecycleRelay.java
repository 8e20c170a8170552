package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The main process's lifecycle relay (AIDL com.taptap.lite.lifecycle.AppLifecycleRelay), served by
 * AppLifecycleRelayStub and reached through AppLifecycleRelayProxy: transaction 1 register, 2
 * notifyState, 3 unregisters the client binder.
 */
public interface AppLifecycleRelay extends IInterface {
    void register(IBinder client, int pid, int state, long timestamp) throws RemoteException;

    void notifyState(IBinder client, int pid, int state, long timestamp) throws RemoteException;
}
