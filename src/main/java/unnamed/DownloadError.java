package unnamed;

/** Why a LauncherDownloadTask failed: the HTTP status, or -1 for a failure before or after it. */
public final class DownloadError extends Exception {
    public final Integer code;

    public DownloadError(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
