package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

/**
 * One step of a subpackage download, as the subpackage download manager (SubpackageDownloadManager)
 * reports it to the flow of that download: progress (SubpackageDownloadProgress), the file on disk
 * (SubpackageDownloadFile), unpacked and done (SubpackageDownloadTask), or failed
 * (SubpackageDownloadRequest after the download, DownloadFailedEvent during it).
 */
public abstract class SubpackageDownloadState {
    public final SubpackageDownloadInfo info;

    protected SubpackageDownloadState(SubpackageDownloadInfo info) {
        this.info = info;
    }
}
