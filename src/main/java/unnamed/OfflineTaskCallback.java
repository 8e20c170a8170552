/*
 * Wraps the progress callback of one offline download task. Every event is logged, passed to the
 * optional delegate, reported to the OfflineDownloadManager instance, and posted as an event
 * object to the manager's static listener when one is set. The three ending events (error, cancel,
 * success) first remove the task from OfflineDownloadManager.tasks, so a finished task is gone
 * before anyone hears the outcome. Progress updates leave the task registered.
 */
package unnamed;

public final class OfflineTaskCallback implements ProgressCallback {
    public final ProgressCallback delegate;
    public final String taskId;
    public final PackageDownloader task;

    public OfflineTaskCallback(String taskId, PackageDownloader packageDownloader, ProgressCallback progressCallback) {
        this.taskId = taskId;
        this.task = packageDownloader;
        this.delegate = progressCallback;
    }

    @Override // unnamed.ProgressCallback
    public final void setProgress(float f) {
        AppLog logger = AppLog.logger;
        String str = this.taskId;
        logger.debug("OfflineProxyMain", "Offline task progress: " + str + ", " + f);
        ProgressCallback progressCallback = this.delegate;
        // The delegate is optional; when it is null the manager and listener still receive the
        // event.
        if (progressCallback != null) {
            progressCallback.setProgress(f);
        }
        OfflineDownloadManager.instance.notifyProgress(str, f);
        CameraManagerBase cameraManagerBase = OfflineDownloadManager.listener;
        if (cameraManagerBase != null) {
            // The listener is read once into a local, so the null check and the post use the same
            // reference.
            cameraManagerBase.post(new StringFloatApplier(str, f));
        }
    }

    @Override // unnamed.ProgressCallback
    public final void onError(int code, String message) {
        AppLog.logger.error("OfflineProxyMain", "Offline task failed: " + code + ", " + message);
        // Removal happens before any notification, so code reacting to the failure no longer finds
        // this task among the manager's tasks.
        OfflineDownloadManager.tasks.remove(this.task);
        ProgressCallback progressCallback = this.delegate;
        if (progressCallback != null) {
            progressCallback.onError(code, message);
        }
        OfflineDownloadManager.instance.notifyError(code, this.taskId, message);
        CameraManagerBase cameraManagerBase = OfflineDownloadManager.listener;
        if (cameraManagerBase != null) {
            // Failure posts an event carrying both the code and the message, unlike cancel and
            // success, which send only the task id.
            cameraManagerBase.post(new OfflineFailedEvent(this.taskId, code, message));
        }
    }

    @Override // unnamed.ProgressCallback
    public final void onCancel() {
        AppLog logger = AppLog.logger;
        String str = this.taskId;
        logger.debug("OfflineProxyMain", "Offline task canceled: " + str);
        OfflineDownloadManager.tasks.remove(this.task);
        ProgressCallback progressCallback = this.delegate;
        if (progressCallback != null) {
            progressCallback.onCancel();
        }
        OfflineDownloadManager.instance.notifyCancel(str);
        CameraManagerBase cameraManagerBase = OfflineDownloadManager.listener;
        if (cameraManagerBase != null) {
            // Cancel and success post the same DatabaseTask type, told apart only by its second
            // argument (12 here, 13 in onSuccess).
            cameraManagerBase.post(new DatabaseTask(str, 12));
        }
    }

    @Override // unnamed.ProgressCallback
    public final void onSuccess() {
        AppLog logger = AppLog.logger;
        String str = this.taskId;
        logger.debug("OfflineProxyMain", "Offline task succeeded: " + str);
        OfflineDownloadManager.tasks.remove(this.task);
        ProgressCallback progressCallback = this.delegate;
        if (progressCallback != null) {
            progressCallback.onSuccess();
        }
        OfflineDownloadManager.instance.notifySuccess(str);
        CameraManagerBase cameraManagerBase = OfflineDownloadManager.listener;
        if (cameraManagerBase != null) {
            cameraManagerBase.post(new DatabaseTask(str, 13));
        }
    }
}
