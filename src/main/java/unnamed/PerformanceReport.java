/*
 * Immutable sample of memory in KB, frame rate and jank counts; toString, hashCode and equals are
 * built from these four fields plus a fixed interval of 3000.
 */
package unnamed;

/** Runtime performance sample; the reporting interval is always 3000. */
public final class PerformanceReport {
    public final long memoryKb;
    public final double fps;
    public final long jank;
    public final long bigJank;

    public PerformanceReport(long memoryKb, double fps, long jank, long bigJank) {
        this.memoryKb = memoryKb;
        this.fps = fps;
        this.jank = jank;
        this.bigJank = bigJank;
    }

    @Override
    public final String toString() {
        return "DradaBexRuntimePerformanceReport(interval=3000, memoryKb=" + this.memoryKb + ", fps=" + this.fps + ", jank=" + this.jank + ", bigJank=" + this.bigJank + ")";
    }

    @Override
    public final int hashCode() {
        // The fixed interval 3000 seeds the hash; it is the same for every instance, so it does
        // not change which reports compare equal.
        int hashCode = Long.hashCode(3000L);
        return (((hashCode * 31 + Long.hashCode(this.memoryKb)) * 31 + Double.hashCode(this.fps)) * 31 + Long.hashCode(this.jank)) * 31 + Long.hashCode(this.bigJank);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PerformanceReport)) {
            return false;
        }
        PerformanceReport report = (PerformanceReport) other;
        // fps is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // consistent with Double.hashCode.
        return this.memoryKb == report.memoryKb && Double.compare(this.fps, report.fps) == 0 && this.jank == report.jank && this.bigJank == report.bigJank;
    }
}
