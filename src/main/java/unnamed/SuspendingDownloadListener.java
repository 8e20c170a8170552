/*
 * Bridges LauncherDownloadTask callbacks to a suspended coroutine, resuming its continuation with
 * true on completion and false on error. The three constructors fix kind together with the type of
 * target: a File for a game package, a Function2 progress listener for a mini app, or a
 * ProgressTracker for offline resources. On pause, kind 0 only logs, while the other kinds cancel
 * the task and resume with false. The offline kind also reports each outcome through
 * DownloadTasks.scheduleFetch after resuming.
 */
package unnamed;

import java.io.File;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class SuspendingDownloadListener extends DownloadListenerBase {
    // 0: game package download, 1: mini app download, 2: offline resource download
    public final int kind;
    /**
     * Each branch casts this to the type its kind expects, so the target passed in must match the
     * constructor used.
     */
    public final Object target;
    /**
     * Each outcome resumes it once: true on completion, false on error, and false on pause for
     * kinds 1 and 2.
     */
    public final Continuation continuation;
    public final String miniAppId;

    /**
     * Offline resource flow (kind 2). Target is the offline download's ProgressTracker.
     */
    public SuspendingDownloadListener(Continuation continuation, ProgressTracker target, String miniAppId) {
        super();
        this.kind = 2;
        this.continuation = continuation;
        this.target = target;
        this.miniAppId = miniAppId;
    }

    private final void reportProgress(LauncherDownloadTask task, long downloaded, long total) {}

    @Override
    public final void onPaused(LauncherDownloadTask task) {
        switch (this.kind) {
            case 0:
                // Kind 0 only logs a pause and leaves the continuation suspended until onCompleted
                // or onError.
                ContainerLog.logger.i("FilesCompleteCheckUtils", "downloadGamePackage: pause");
                break;
            case 1:
                ContainerLog.logger.d("downloadAppSync setBackground, miniAppId = " + this.miniAppId);
                // Cancels the task before resuming with false, so the download stops once the
                // caller has been told it failed.
                task.cancel();
                this.continuation.resumeWith(Boolean.FALSE);
                break;
            default:
                task.cancel();
                this.continuation.resumeWith(Boolean.FALSE);
                break;
        }
    }

    @Override
    public final void onProgress(LauncherDownloadTask task, long downloaded, long total) {
        switch (this.kind) {
            case 0:
                // Game package downloads report no progress.
                break;
            case 1:
                Function2 listener = (Function2) this.target;
                if (listener != null) {
                    // Receives the downloaded and total counts unchanged, for example (512, 2048);
                    // a null listener is skipped.
                    listener.invoke(downloaded, total);
                }
                break;
            default:
                ProgressTracker manager = (ProgressTracker) this.target;
                if (manager != null) {
                    // Passes only the downloaded count and miniAppId, so total is not forwarded; a
                    // null tracker is skipped.
                    manager.notifyProgress(downloaded, this.miniAppId);
                    break;
                }
                break;
        }
    }

    @Override
    public final void onCompleted(LauncherDownloadTask task) {
        switch (this.kind) {
            case 0:
                ContainerLog logger = ContainerLog.logger;
                // Logs the absolute path of the target, so target must be a File here.
                CommonUtils.logInfo("downloadGamePackage: 下载完成 - ", ((File) this.target).getAbsolutePath(), logger, "FilesCompleteCheckUtils");
                this.continuation.resumeWith(true);
                break;
            case 1:
                ContainerLog.logger.d("downloadAppSync completed, miniAppId = " + this.miniAppId);
                this.continuation.resumeWith(true);
                break;
            default:
                this.continuation.resumeWith(true);
                // Resumes first, then records the offlineResource task with success true and a
                // DownloadTrackBaseInfo whose fields are null or false apart from the last
                // argument.
                DownloadTasks.scheduleFetch("offlineResource", task, true, new DownloadTrackBaseInfo(null, null, null, null, null, null, false, null, null, null, 2047));
                break;
        }
    }

    @Override
    public final void onError(LauncherDownloadTask task, DownloadError error) {
        switch (this.kind) {
            case 0:
                ContainerLog.logger.e("FilesCompleteCheckUtils", CommonUtils.concatFour("downloadGamePackage: 下载失败 - ", this.miniAppId, ", ", error.getMessage()));
                this.continuation.resumeWith(false);
                break;
            case 1:
                ContainerLog.logger.d("downloadAppSync error, miniAppId = " + this.miniAppId);
                this.continuation.resumeWith(false);
                break;
            default:
                this.continuation.resumeWith(false);
                // Same reporting as in onCompleted, with false as the outcome.
                DownloadTasks.scheduleFetch("offlineResource", task, false, new DownloadTrackBaseInfo(null, null, null, null, null, null, false, null, null, null, 2047));
                break;
        }
    }

    /**
     * Kind 0: target is the game package File, whose path appears in the completion log.
     */
    public SuspendingDownloadListener(File target, Continuation continuation, String miniAppId) {
        super();
        this.kind = 0;
        this.target = target;
        this.continuation = continuation;
        this.miniAppId = miniAppId;
    }

    /**
     * Kind 1: target is a progress callback that may be null, in which case progress is simply not
     * reported.
     */
    public SuspendingDownloadListener(String miniAppId, Continuation continuation, Function2 target) {
        super();
        this.kind = 1;
        this.miniAppId = miniAppId;
        this.continuation = continuation;
        this.target = target;
    }
}
