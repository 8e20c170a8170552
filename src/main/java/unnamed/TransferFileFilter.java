package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects the transfer directories of the update folder that the saved transfer id does not name
 * (AppUpdateManager.removeStaleFiles): left over from an earlier, abandoned update.
 */
public final class TransferFileFilter implements FileFilter {
    public final String transferId;

    public TransferFileFilter(String transferId) {
        this.transferId = transferId;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.getName().equals(transferId);
    }
}
