/*
 * Binder interface for download updates: failure, progress with sofar and total, and success.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {
    void onFail() throws RemoteException;

    void onProgress(int status, long sofar, long total);

    void onSuccess() throws RemoteException;
}
