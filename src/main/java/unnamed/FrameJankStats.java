/*
 * Holds a frame rate and two jank counts as an immutable value: equal when fps, jank and bigJank
 * all match, with a hash built from the same three fields, so instances compare by content and can
 * serve as map keys.
 */
package unnamed;

public final class FrameJankStats {
    public final int fps;
    public final long jank;
    public final long bigJank;

    public FrameJankStats(int fps, long jank, long bigJank) {
        this.fps = fps;
        this.jank = jank;
        this.bigJank = bigJank;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false rather than
        // throwing.
        if (!(o instanceof FrameJankStats)) {
            return false;
        }
        final FrameJankStats other = (FrameJankStats)o;
        return this.fps == other.fps && this.jank == other.jank && this.bigJank == other.bigJank;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, with factor 31. For example fps=60, jank=0, bigJank=0
        // gives (60*31+0)*31+0 = 57660.
        return (Integer.hashCode(this.fps) * 31 + Long.hashCode(this.jank)) * 31 + Long.hashCode(this.bigJank);
    }

    @Override
    public final String toString() {
        return "WindowMetrics(fps=" + this.fps + ", jank=" + this.jank + ", bigJank=" + this.bigJank + ")";
    }
}
