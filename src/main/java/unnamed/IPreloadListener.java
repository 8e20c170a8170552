package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The listener of a full-package preload ("com.taptap.game.launcher.runtime.PreloadCallback", not
 * the SCE engine's unnamed.PreloadCallback), handed to the main process with
 * IMainProcess.preloadPackage. The main process reports through it (DownloadCallbackWrapper kind 1)
 * what its offline download manager reports to a ProgressCallback. OfflineJobSignal is the
 * requesting process's side, PreloadCallbackProxy the main process's.
 */
public interface IPreloadListener extends IInterface {
    String DESCRIPTOR = "com.taptap.game.launcher.runtime.PreloadCallback";
    int TRANSACTION_setProgress = 1;
    int TRANSACTION_onSuccess = 2;
    int TRANSACTION_onError = 3;
    int TRANSACTION_onCancel = 4;

    void setProgress(float progress) throws RemoteException;

    void onSuccess() throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onCancel() throws RemoteException;
}
