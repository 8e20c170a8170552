package unnamed;

/**
 * Timings of one update response body (ApkUpdater.copyBody): time spent reading and writing, when
 * the first byte came, and the bytes read. RangeRequest adds them to the transfer's stats.
 */
public final class ResponseProgress {
    public long readNanos;
    public long writeNanos;
    public long firstByteNanos;
    public long bytesRead;
}
