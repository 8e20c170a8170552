package unnamed;

import java.util.Set;

/** What one exit-record scan found: the pids that have a record, and how far the scan got. */
public final class ScanResult {
    public final Set pids;
    public final long processedUntil;
    public final int flags;

    public ScanResult(Set pids, long processedUntil, int flags) {
        this.pids = pids;
        this.processedUntil = processedUntil;
        this.flags = flags;
    }
}
