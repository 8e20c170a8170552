/*
 * Forwards the instant-game runtime's launcher calls to a main-process object that each method
 * fetches synchronously from MainProcessHolder, and wraps returned tasks in adapters. When no main
 * process is available, or any call throws an Exception, a method does nothing or returns null,
 * and the failure is logged by step name. Downloaded resources are kept as two linked records, url
 * to MD5 and MD5 to local path. Lookups walk that chain and then check the file on disk.
 */
package unnamed;

import android.util.Log;

import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;
import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask;
import com.taptap.instantgame.capability.launcher.ILauncherBridge;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class GameLauncherBridge implements ILauncherBridge {
    /**
     * Shared singleton; the class declares no instance fields, so every caller can use this one
     * object.
     */
    public static final GameLauncherBridge instance = new GameLauncherBridge();

    public static final ConcurrentHashMap map = new ConcurrentHashMap<>();

    public static final void logFailure(GameLauncherBridge bridge, String step, Exception exception) {
        // Only the step label and the exception's simple class name are written, e.g.
        // launcher_bridge_failed:save_resource:IOException; the message and stack trace are
        // dropped.
        Log.w("NshGame", "launcher_bridge_failed:" + step + ":" + exception.getClass().getSimpleName());
    }

    @Override
    public final IPreloadDownTask createDownloadSubpackageTask(SubpackageReqInfo subpackageReqInfo, GameInfo gameInfo, String extra) {
        IPlayerService iPlayerService;
        Intrinsics.checkNotNullParameter(subpackageReqInfo, "reqInfo");
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        try {
            IMainProcess mainProcess = MainProcessHolder.instance.getMainProcessSync();
            iPlayerService = mainProcess != null ? mainProcess.getOrCreateSubpackageTask(subpackageReqInfo, gameInfo, extra) : null;
        } catch (Exception e) {
            logFailure(this, "create_subpackage", e);
            iPlayerService = null;
        }
        // An adapter is returned even when no task was obtained, so callers never get null here;
        // in that case it wraps the game id with a null service.
        return new PreloadDownTaskAdapter(subpackageReqInfo.getGameId(), iPlayerService);
    }

    @Override
    public final void removeDownloadSubpackageTask(SubpackageReqInfo subpackageReqInfo) {
        Intrinsics.checkNotNullParameter(subpackageReqInfo, "reqInfo");
        try {
            IMainProcess mainProcess = MainProcessHolder.instance.getMainProcessSync();
            if (mainProcess != null) {
                mainProcess.removeSubpackageRequest(subpackageReqInfo);
            }
        } catch (Exception e) {
            logFailure(this, "remove_subpackage", e);
        }
    }

    @Override
    public final ILaunchTask getLaunchTask(String miniAppId) {
        IUpdateService iUpdateService;
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        try {
            IMainProcess mainProcess = MainProcessHolder.instance.getMainProcessSync();
            iUpdateService = mainProcess != null ? mainProcess.getLaunchTask(miniAppId) : null;
        } catch (Exception e) {
            logFailure(this, "launch_task", e);
            iUpdateService = null;
        }
        // A missing main process, a thrown exception, or a main process with no task for this id
        // all leave the service null and lead to returning null.
        if (iUpdateService != null) {
            return new GameLauncherAdapter(iUpdateService);
        }
        return null;
    }

    @Override
    public final void saveDownloadedResourceInfo(String miniAppId, String url, String fileMD5, String localPath) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fileMD5, "fileMD5");
        Intrinsics.checkNotNullParameter(localPath, "localPath");
        try {
            IMainProcess mainProcess = MainProcessHolder.instance.getMainProcessSync();
            if (mainProcess != null) {
                // The two records are written in this order; if the first succeeds and the second
                // throws, only the url-to-MD5 record remains and the failure is only logged.
                mainProcess.saveResourceDbInfo(miniAppId, new ResourceDbInfo(url, fileMD5, 1));
                mainProcess.saveLocalPathDbInfo(miniAppId, new LocalPathDbInfo(fileMD5, localPath));
            }
        } catch (Exception e) {
            logFailure(this, "save_resource", e);
        }
    }

    @Override
    public final String getResourceLocalPathByUrl(String miniAppId, String url) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            IMainProcess mainProcess = MainProcessHolder.instance.getMainProcessSync();
            if (mainProcess == null) {
                return null;
            }
            String md5;
            LocalPathDbInfo localPathDbInfo;
            ResourceDbInfo resourceInfo = mainProcess.getResourceDbInfo(miniAppId, url);
            // Any link may be missing: no record for the url, a record without an MD5, or no path
            // stored under that MD5 each give null.
            if (resourceInfo == null || (md5 = resourceInfo.getMd5()) == null || (localPathDbInfo = mainProcess.getLocalPathDbInfo(miniAppId, md5)) == null) {
                return null;
            }
            String path = localPathDbInfo.getPath();
            // A stored path is returned only if it still names an existing regular file, so a
            // deleted download or a directory yields null.
            if (path == null || !new File(path).isFile()) {
                path = null;
            }
            return path;
        } catch (Exception e) {
            logFailure(this, "read_resource", e);
            return null;
        }
    }
}
