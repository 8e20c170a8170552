/*
 * Declares a Binder interface for storing and querying mini-app records, their full packages,
 * server versions and preload launch info. Records are keyed by package name, hash, version code
 * and type, or app id. Most methods declare RemoteException for a failed remote call.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.List;

public interface IMiniAppDbService extends IInterface {

    void deleteMiniApp(String packName) throws RemoteException;

    TapMiniAppDbInfo getMiniApp(String pkHashId, String packName) throws RemoteException;

    TapMiniAppDbInfo getMiniAppByVersion(int versionCode, int type, String packName, String hash) throws RemoteException;

    void saveMiniApp(TapMiniAppDbInfo miniAppDbInfo) throws RemoteException;

    void saveFullPackage(FullPackageDBInfo dbInfo) throws RemoteException;

    void deleteByPackage(String packName) throws RemoteException;

    TapMiniAppWithFullPackage queryMiniAppRecord(int versionCode, int type, String packName, String hash) throws RemoteException;

    /**
     * Returns a raw List, so the element type is not fixed by this declaration.
     */
    List getAllMiniApps() throws RemoteException;

    List getFullPackages(String packName) throws RemoteException;

    TapMiniAppWithFullPackage queryRecord(String hash, String packName) throws RemoteException;

    /**
     * Unlike most methods here, touchPackage declares no RemoteException, so implementations
     * cannot throw it as a checked exception.
     */
    void touchPackage(String packname);

    void updateMiniAppRecord(int status, int versionCode, String versionName, String hash) throws RemoteException;

    void saveServerVersion(ServerVersionDBInfo serverVersionDBInfo) throws RemoteException;

    ServerVersionDBInfo getServerVersion(String appId) throws RemoteException;

    PreloadLaunchDbInfo getPreloadLaunchInfo(String appId) throws RemoteException;

    void deletePreloadLaunchInfo(String appId) throws RemoteException;

    List getAllPreloadLaunchInfos();
}
