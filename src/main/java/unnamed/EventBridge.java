/*
 * Binder interface with three remote calls: add or remove a callback under a string key, and send
 * a list batch along with a reply callback.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface EventBridge extends IInterface {
    void subscribe(String key, UninstallCallback callback) throws RemoteException;

    void publishBatch(ArrayList data, GameSizeCallback callback) throws RemoteException;

    void unsubscribe(String key, UninstallCallback callback) throws RemoteException;
}
