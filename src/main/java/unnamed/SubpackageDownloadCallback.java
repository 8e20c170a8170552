/*
 * Follows one subpackage download and passes its life cycle to SubpackageDownloadManager. Progress
 * becomes progress events. Completion and error both drop the task from downloadTasks, report a
 * file or failure event, and schedule a fetch report with a success flag. On completion it also
 * launches a coroutine in downloadScope that gets the response bean, the local path and the app
 * id.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class SubpackageDownloadCallback extends DownloadListenerBase {
    public final SubpackageDownloadInfo downloadInfo;
    public final String localPath;
    public final SubpackageRespBean respBean;
    public final String appId;
    public final IRunningGameInfo runningGameInfo;
    public final String reportExtra;

    public SubpackageDownloadCallback(SubpackageDownloadInfo downloadInfo, String localPath, SubpackageRespBean respBean, String appId, IRunningGameInfo runningGameInfo, String reportExtra) {
        this.downloadInfo = downloadInfo;
        this.localPath = localPath;
        this.respBean = respBean;
        this.appId = appId;
        this.runningGameInfo = runningGameInfo;
        this.reportExtra = reportExtra;
    }

    @Override
    public final void onStart(LauncherDownloadTask task) {
    }

    @Override
    public final void onProgress(LauncherDownloadTask task, long current, long total) {
        SubpackageDownloadManager.reportEvent(new SubpackageDownloadProgress(downloadInfo, current, total));
    }

    @Override
    public final void onCompleted(LauncherDownloadTask task) {
        SubpackageDownloadManager.downloadTasks.remove(downloadInfo);
        SubpackageDownloadManager.reportEvent(new SubpackageDownloadFile(downloadInfo, new File(localPath)));
        SubpackageRespBean respBean2 = respBean;
        // Throws on a null response bean before any coroutine is launched.
        Intrinsics.checkNotNullParameter(respBean2, "respBean");
        // DEFAULT start only schedules the job, so this method goes on at once and the fetch
        // report below may run before the job.
        BuildersKt.launch(SubpackageDownloadManager.downloadScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendStepJob(downloadInfo, respBean2, localPath, appId, null));
        DownloadTasks.scheduleFetch("subpackage", task, true, SubpackageDownloadManager.buildGameInfo(runningGameInfo, reportExtra));
    }

    @Override
    public final void onError(LauncherDownloadTask task, DownloadError error) {
        SubpackageDownloadManager.downloadTasks.remove(downloadInfo);
        SubpackageDownloadInfo subpackageDownloadInfo = downloadInfo;
        Integer errCode = error.code;
        String msg = error.getMessage();
        // A null code becomes -1 and a null message becomes an empty string; code null with
        // message "timeout" gives (-1, "timeout").
        DownloadFailedEvent failedEvent = new DownloadFailedEvent(subpackageDownloadInfo, errCode != null ? errCode.intValue() : -1, msg != null ? msg : "");
        SubpackageDownloadManager.reportEvent(failedEvent);
        DownloadTasks.scheduleFetch("subpackage", task, false, SubpackageDownloadManager.buildGameInfo(runningGameInfo, reportExtra));
    }
}
