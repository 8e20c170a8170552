/*
 * Event posted when a mini app download completes, carrying the version key and the downloaded
 * file.
 */
package unnamed;

import java.io.File;

public final class DownloadFinishedEvent extends BaseErrorState {
    public final File file;

    public DownloadFinishedEvent(VersionIdentifier miniAppId, File file) {
        super(miniAppId);
        Checks.checkParameterNotNull(miniAppId, "miniAppId");
        this.file = file;
    }
}
