/*
 * A subpackage download state that also carries the File paired with that download info.
 */
package unnamed;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;

import java.io.File;

public final class SubpackageDownloadFile extends SubpackageDownloadState {
    public SubpackageDownloadFile(SubpackageDownloadInfo info, File file) {
        super(info);
        this.file = file;
    }

    public final File file;
}
