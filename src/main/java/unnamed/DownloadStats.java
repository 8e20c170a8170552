/*
 * Each update stores the latest poll and counts it, the add methods accumulate copy and verify
 * durations, and snapshot reads everything under the same lock, so its map never mixes two polls
 * or a half-added duration.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Counters of an update the system DownloadManager fetches (AppUpdateManager.queryDownloadStatus):
 * its id, last status and bytes as polled, and the time spent copying and verifying the package.
 */
public final class DownloadStats {
    public final long startNanos = System.nanoTime();
    /**
     * Stays -1 until the first update supplies the id.
     */
    public long downloadId = -1;
    public int status;
    public long bytes;
    public int polls;
    public long copyNanos;
    public long verifyNanos;

    public final synchronized void update(int status, long downloadId, long bytes) {
        this.status = status;
        this.downloadId = downloadId;
        this.bytes = bytes;
        polls++;
    }

    public final synchronized void addCopyTime(long nanos) {
        copyNanos += nanos;
    }

    public final synchronized void addVerifyTime(long nanos) {
        verifyNanos += nanos;
    }

    public final synchronized LinkedHashMap snapshot() {
        LinkedHashMap summary = new LinkedHashMap();
        summary.put("engine", "download_manager");
        summary.put("download_id", Long.valueOf(downloadId));
        summary.put("status", Integer.valueOf(status));
        summary.put("bytes", Long.valueOf(bytes));
        summary.put("polls", Integer.valueOf(polls));
        // Measured from construction to this call, so it grows with each snapshot; 1,500,000,000
        // ns since start gives 1500 ms, and toMillis truncates.
        summary.put("elapsed_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)));
        summary.put("copy_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(copyNanos)));
        summary.put("verify_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(verifyNanos)));
        return summary;
    }
}
