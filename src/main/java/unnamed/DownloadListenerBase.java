package unnamed;

/**
 * What a DownloadTask5 tells its callback, on the download's worker thread; each event does
 * nothing unless a listener overrides it.
 */
public abstract class DownloadListenerBase {
    public void onStart(DownloadTask5 task) {
    }

    public void onProgress(DownloadTask5 task, long current, long total) {
    }

    public void onCompleted(DownloadTask5 task) {
    }

    public void onError(DownloadTask5 task, DownloadError error) {
    }

    public void onPaused(DownloadTask5 task) {
    }

    /** Logs a failure that its caller goes on past. */
    public static void logThrowable(Throwable t) {
        Logger3.logger.e("Download", String.valueOf(t.getMessage()), t);
    }
}
