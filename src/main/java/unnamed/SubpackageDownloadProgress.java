/*
 * Download state for one subpackage, carrying the bytes received so far and the expected total,
 * both fixed at construction.
 */
package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

public final class SubpackageDownloadProgress extends SubpackageDownloadState {
    public final long downloadedBytes;
    public final long totalBytes;

    public SubpackageDownloadProgress(SubpackageDownloadInfo subpackageDownloadInfo, long downloadedBytes, long totalBytes) {
        super(subpackageDownloadInfo);
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
