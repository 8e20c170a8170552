/*
 * Download state that adds a subpackage name, a retry count and a retry flag to the inherited
 * download info.
 */
package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

import kotlin.jvm.internal.Intrinsics;

public final class SubpackageDownloadRequest extends SubpackageDownloadState {
    public final int retryCount;
    public final boolean isRetry;
    public final String subpackageName;

    public SubpackageDownloadRequest(SubpackageDownloadInfo subpackageDownloadInfo, int retryCount, String subpackageName, boolean isRetry) {
        super(subpackageDownloadInfo);
        // A null download info is rejected here, with the error naming the parameter downloadBean.
        // This check runs after the super call has already received the value.
        Intrinsics.checkNotNullParameter(subpackageDownloadInfo, "downloadBean");
        this.retryCount = retryCount;
        this.subpackageName = subpackageName;
        this.isRetry = isRetry;
    }
}
