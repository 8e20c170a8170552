/*
 * Holds one load record of start time, duration, size, name and url; null strings become empty,
 * and a negative duration or size is stored as 0.
 */
package unnamed;

public final class LoadStats {
    public final String name;
    public final long startTime;
    public final String url;
    public final long durationMs;
    public final long sizeBytes;

    public LoadStats(final long startTime, final long durationMs, final long sizeBytes, final String name, final String url) {
        this.startTime = startTime;
        this.name = ((name == null) ? "" : name);
        this.url = ((url == null) ? "" : url);
        this.durationMs = Math.max(0L, durationMs);
        this.sizeBytes = Math.max(0L, sizeBytes);
    }
}
