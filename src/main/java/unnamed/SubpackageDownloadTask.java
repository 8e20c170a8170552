package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

/**
 * A subpackage downloaded, checked and unpacked: the download's last, successful step.
 */
public final class SubpackageDownloadTask extends SubpackageDownloadState {
    public SubpackageDownloadTask(SubpackageDownloadInfo subpackageDownloadInfo) {
        super(subpackageDownloadInfo);
    }
}
