package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;

/**
 * The game process's side of a launch task ("com.taptap.game.launcher.runtime.ILoadProxy"), handed
 * to the main process with IMainProcess.startLaunchTask: LoadProxyStub answers it (LoadProxyBinder
 * unpacks its transactions into these calls), the main process's LaunchTaskBinder calls it.
 */
public interface ILoadProxy extends IInterface {
    /** Transaction 1. */
    void onLoadResult(String source, LoadResult result) throws RemoteException;

    /** Transaction 2. */
    void setLoadingState(LoadingUIBean bean) throws RemoteException;

    /** Transaction 3. */
    void reportLaunch(LaunchOption option) throws RemoteException;

    /** Transaction 4. */
    void requestMiniAppPackage(String miniAppId, String displayName, String title, boolean autoConfirm,
            IDialogCallback callback) throws RemoteException;

    /** Transaction 5. */
    void openTapUpdate() throws RemoteException;

    /** Transaction 6. */
    void notifyLoadStart() throws RemoteException;

    /** Transaction 7. */
    void onLoadError(int code, String message) throws RemoteException;

    /** Transaction 8. */
    void restartGame(String miniAppId, String intent) throws RemoteException;

    /** Transaction 9. */
    void shutdownGame(String miniAppId, String intent) throws RemoteException;

    /** Transaction 10. */
    void notifyGameStart(String miniAppId) throws RemoteException;

    /** Transaction 11. */
    IDownloadService getLoaderFlow() throws RemoteException;

    /** Transaction 12. */
    String getSessionId() throws RemoteException;
}
