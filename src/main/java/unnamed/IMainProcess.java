package unnamed;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

import com.taptap.game.launcher.bean.FullPackagePreloadInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;

/**
 * The main process's launcher service as a game process reaches it over MainProcessService's binder
 * ("com.taptap.game.launcher.process.IMainProcess"): MainProcessStub answers in the main process,
 * MainProcessProxy calls it from a game process. The comments give each call's transaction code;
 * transaction 12 has no method here, the stub answers it itself.
 */
public interface IMainProcess extends IInterface {
    /** 1: a game's container was created. */
    void onAppCreate(String miniAppId, String gameTitle) throws RemoteException;

    /** 2: a game's package was installed or updated. */
    void onAppInstalled(String miniAppId, String gameTitle, boolean isUpdateInstall, boolean isSplitCompat) throws RemoteException;

    /** 3: a game started. */
    void onAppStart(String miniAppId, String gameTitle, boolean isUpdateLaunch) throws RemoteException;

    /** 4: starts the launch task of the intent, which reports back through proxy. */
    IUpdateService startLaunchTask(Intent innerIntent, ILoadProxy proxy) throws RemoteException;

    /** 5: the running launch task of a game, or null. */
    IUpdateService getLaunchTask(String miniAppId) throws RemoteException;

    /** 6: the download task of a subpackage, made on the first request. */
    IPlayerService getOrCreateSubpackageTask(SubpackageReqInfo reqInfo, GameInfo gameInfo, String miniAppId) throws RemoteException;

    /** 7: drops a subpackage request's task. */
    void removeSubpackageRequest(SubpackageReqInfo reqInfo) throws RemoteException;

    /** 8: preloads a game's full package. */
    void preloadPackage(FullPackagePreloadInfo preloadInfo, IPreloadListener callback, IFullPackService fpsService, OfflineTrackOptions trackOptions) throws RemoteException;

    /** 9: stops a game's offline download. */
    void removeOfflineGame(String miniAppId) throws RemoteException;

    /** 10: a game's offline download state. */
    OfflineDownloadingBean getDownloadingBean(String miniAppId) throws RemoteException;

    /** 11: registers a game process's callback for launch events. */
    void registerGlobalCallback(LiteGameCallback listener) throws RemoteException;

    /** 13: the stored resource record of a game's URL. */
    ResourceDbInfo getResourceDbInfo(String miniAppId, String cacheKey) throws RemoteException;

    /** 14: stores a resource record. */
    void saveResourceDbInfo(String miniAppId, ResourceDbInfo dbInfo) throws RemoteException;

    /** 15: the stored local path of a game's resource. */
    LocalPathDbInfo getLocalPathDbInfo(String miniAppId, String cacheKey) throws RemoteException;

    /** 16: stores a local path record. */
    void saveLocalPathDbInfo(String miniAppId, LocalPathDbInfo dbInfo) throws RemoteException;
}
