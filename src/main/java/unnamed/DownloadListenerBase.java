package unnamed;

/**
 * What a LauncherDownloadTask tells its callback, on the download's worker thread; each event does
 * nothing unless a listener overrides it.
 */
public abstract class DownloadListenerBase {
    public void onStart(LauncherDownloadTask task) {
    }

    public void onProgress(LauncherDownloadTask task, long current, long total) {
    }

    public void onCompleted(LauncherDownloadTask task) {
    }

    public void onError(LauncherDownloadTask task, DownloadError error) {
    }

    public void onPaused(LauncherDownloadTask task) {
    }

    /** Logs a failure that its caller goes on past. */
    public static void logThrowable(Throwable t) {
        ContainerLog.logger.e("Download", String.valueOf(t.getMessage()), t);
    }
}
