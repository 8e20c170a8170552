package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "sdk.dradabex.embed.ISCEUninstallCallback": progress and result of one game
 * uninstall. Transaction 1 carries label, current, total; transaction 2 carries game id, success
 * (an int) and message.
 */
public interface UninstallCallback extends IInterface {
    void onProgress(int current, int total, String label) throws RemoteException;

    void onUninstallResult(String gameId, String message, boolean success) throws RemoteException;
}
