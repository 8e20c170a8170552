package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

/**
 * Download task for a subpackage; all behavior comes from DownloadTask4.
 */
public final class SubpackageDownloadTask extends DownloadTask4 {
    public SubpackageDownloadTask(SubpackageDownloadInfo subpackageDownloadInfo) {
        super(subpackageDownloadInfo);
    }
}
