/*
 * Declares three remote calls: progress and release each take a DownloadCallback, and start takes
 * no arguments.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPlayerService extends IInterface {
    void onProgress(DownloadCallback callback) throws RemoteException;

    void onRelease(DownloadCallback callback) throws RemoteException;

    void start() throws RemoteException;
}
