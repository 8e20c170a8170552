/*
 * Takes a fixed snapshot of a DownloadState's fields and can copy them back into a new
 * DownloadState through toBuilder. The field names here differ from the DownloadState names they
 * come from. The pairing in the constructor, such as timeoutMs from loadedBytes and maxBytes from
 * totalBytes, is what links them, and toBuilder reverses it one to one. The entries array is
 * assigned by reference both ways, so the snapshot and every builder made from it share the same
 * array.
 */
package unnamed;

import java.util.Objects;

public final class PageConfig {
    public final long timeoutMs;
    public final int width;
    public final int height;
    public final int priority;
    public final int count;
    public final long maxBytes;
    public final long retryDelayMs;
    public final long maxAgeMs;
    public final ChunkInfo policy;
    public final ChunkPart[] entries;
    public final StreamConfig listener;
    public final int mode;
    public final StreamConfig errorListener;
    public final boolean enabled;

    public PageConfig(final DownloadState downloadState) {
        this.width = downloadState.width;
        this.height = downloadState.height;
        this.maxBytes = downloadState.totalBytes;
        this.timeoutMs = downloadState.loadedBytes;
        this.retryDelayMs = downloadState.startTime;
        this.maxAgeMs = downloadState.endTime;
        // Throws NullPointerException when the state has no chunk info, so every snapshot has a
        // non-null policy.
        this.policy = Objects.requireNonNull(downloadState.chunkInfo);
        this.priority = downloadState.retryCount;
        this.entries = downloadState.chunks;
        this.count = downloadState.chunkIndex;
        this.listener = downloadState.primaryStream;
        this.errorListener = downloadState.secondaryStream;
        this.enabled = downloadState.finished;
        this.mode = downloadState.errorCode;
    }

    public final DownloadState toBuilder() {
        final DownloadState downloadState = new DownloadState();
        downloadState.width = this.width;
        downloadState.height = this.height;
        downloadState.totalBytes = this.maxBytes;
        downloadState.loadedBytes = this.timeoutMs;
        downloadState.startTime = this.retryDelayMs;
        downloadState.endTime = this.maxAgeMs;
        downloadState.chunkInfo = this.policy;
        downloadState.retryCount = this.priority;
        downloadState.chunks = this.entries;
        downloadState.chunkIndex = this.count;
        downloadState.primaryStream = this.listener;
        downloadState.secondaryStream = this.errorListener;
        downloadState.finished = this.enabled;
        downloadState.errorCode = this.mode;
        return downloadState;
    }
}
