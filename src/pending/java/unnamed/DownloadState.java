/*
 * Plain mutable record of public fields with no methods; each field holds Java's default of zero,
 * false or null until callers set it.
 */
package unnamed;

public final class DownloadState {
    public int errorCode;
    public boolean finished;
    public long startTime;
    public long endTime;
    public int width;
    public int height;
    public long loadedBytes;
    public ChunkPart[] chunks;
    public ChunkInfo chunkInfo;
    public int chunkIndex;
    public int retryCount;
    public long totalBytes;
    public StreamConfig primaryStream;
    public StreamConfig secondaryStream;
}
