package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

/** A subpackage download that failed before its file was complete: the downloader's code and message. */
public final class DownloadFailedEvent extends SubpackageDownloadState {
    public final int code;
    public final String message;

    public DownloadFailedEvent(SubpackageDownloadInfo info, int code, String message) {
        super(info);
        this.code = code;
        this.message = message;
    }
}
