/*
 * Download callback for one mini app package that feeds results back into MiniAppDownloadManager's
 * shared state. On completion it moves the task from the downloading map to the downloaded map,
 * posts a DownloadFinishedEvent and starts installation on the IO dispatcher. It then resumes
 * paused downloads and schedules a record fetch marked successful. On error it drops the task,
 * posts an ExceptionResult, resumes paused downloads and schedules a fetch marked failed. Progress
 * is forwarded as DownloadProgress events, and pauses are only logged.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;

import java.io.File;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class MiniAppDownloadListener extends DownloadListenerBase {
    public final MiniAppBean miniAppBean;
    public final MiniAppVersionBean versionBean;
    public final String sourceTag;
    public final LaunchArgs scope;
    public final int taskId;
    public final InstallMode callback;
    public final MiniAppDomainsBean domainsBean;
    /**
     * Key for the manager's downloading and downloaded maps and for every event this listener
     * posts.
     */
    public final VersionIdentifier miniAppKey;
    public final File targetFile;
    public final String appId;
    public final String launchPath;

    public MiniAppDownloadListener(String appId, VersionIdentifier miniAppKey, File targetFile, MiniAppBean miniAppBean, MiniAppVersionBean miniAppVersionBean, MiniAppDomainsBean miniAppDomainsBean, String launchPath, String sourceTag, InstallMode launchCallback, LaunchArgs scope, int taskId) {
        this.appId = appId;
        this.miniAppKey = miniAppKey;
        this.targetFile = targetFile;
        this.miniAppBean = miniAppBean;
        this.versionBean = miniAppVersionBean;
        this.domainsBean = miniAppDomainsBean;
        this.launchPath = launchPath;
        this.sourceTag = sourceTag;
        this.callback = launchCallback;
        this.scope = scope;
        this.taskId = taskId;
    }

    @Override
    public void onCompleted(LauncherDownloadTask downloadTask) {
        AppLog logger = AppLog.logger;
        logger.d("MiniAppDownloadManager", this.appId + " downloadAppSync completed");
        logger.d("InstantGameLaunch", "MiniAppDownloadManager.listener.completed: Download success. miniAppId: " + this.appId);
        MiniAppDownloadManager.downloadedTasks.put(this.miniAppKey, downloadTask);
        MiniAppDownloadManager.downloadingTasks.remove(this.miniAppKey);
        // Listeners see the finished file before installation starts.
        MiniAppDownloadManager.launchCurrentTask(new DownloadFinishedEvent(this.miniAppKey, this.targetFile));
        // Installation is launched on the manager's scope with the IO dispatcher and runs after
        // this method returns, using the beans, file, source tag, launch path and InstallMode
        // captured in the constructor.
        BuildersKt.launch(MiniAppDownloadManager.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> MiniAppInstallCoroutineKt.miniAppInstallCoroutine(this.miniAppBean, this.miniAppKey, this.targetFile, this.versionBean, this.domainsBean, this.sourceTag, this.launchPath, this.callback, this.scope, continuation));
        // Both success and error end by resuming paused downloads, so a finished task lets the
        // others continue.
        MiniAppDownloadManager.resumePausedDownloadTasks();
        // True marks success; onError passes false with a record built the same way from the
        // captured beans.
        DownloadTasks.scheduleFetch("mainPackage", downloadTask, true, MiniAppDownloadManager.createDownloadRecord(this.miniAppBean, this.versionBean, this.sourceTag, this.scope, null));
    }

    @Override
    public void onError(LauncherDownloadTask downloadTask, DownloadError error) {
        AppLog logger = AppLog.logger;
        logger.e("MiniAppDownloadManager", this.appId + " downloadAppSync error = " + error.getMessage());
        logger.e("InstantGameLaunch", "MiniAppDownloadManager.listener.error: Download failed. miniAppId: " + this.appId + ", error: " + error.getMessage(), error);
        // An error adds nothing to downloadedTasks; the key only leaves the downloading map.
        MiniAppDownloadManager.downloadingTasks.remove(this.miniAppKey);
        MiniAppDownloadManager.launchCurrentTask(new ExceptionResult(this.miniAppKey, error));
        MiniAppDownloadManager.resumePausedDownloadTasks();
        DownloadTasks.scheduleFetch("mainPackage", downloadTask, false, MiniAppDownloadManager.createDownloadRecord(this.miniAppBean, this.versionBean, this.sourceTag, this.scope, null));
    }

    @Override
    public void onPaused(LauncherDownloadTask downloadTask) {
        // A pause changes no manager state, so the task stays in the downloading map.
        AppLog.logger.d("MiniAppDownloadManager", this.appId + " downloadAppSync paused");
    }

    @Override
    public void onProgress(LauncherDownloadTask downloadTask, long downloadedBytes, long totalBytes) {
        AppLog logger = AppLog.logger;
        logger.d("MiniAppDownloadManager", this.appId + " downloadAppSync progress");
        logger.d("InstantGameLaunch", "MiniAppDownloadManager.listener.progress: miniAppId: " + this.appId + ", " + downloadedBytes + '/' + totalBytes);
        // Byte counts are forwarded unchanged; e.g. 512 of 2048 bytes posts a DownloadProgress
        // with 512 and 2048.
        MiniAppDownloadManager.launchCurrentTask(new DownloadProgress(this.miniAppKey, downloadedBytes, totalBytes));
    }
}
