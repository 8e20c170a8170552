package unnamed;

import java.io.File;

/**
 * One open lease copy of a finished download: its directory and the lease id that
 * ResourceCore.releaseLease frees when TaskDeletion closes it.
 */
public final class LeaseEntry {
    public final File directory;
    public final long leaseId;

    public LeaseEntry(File directory, long leaseId) {
        this.directory = directory;
        this.leaseId = leaseId;
    }
}
