/*
 * Immutable time range with a speed divisor; equality and hashing use all three fields.
 */
package unnamed;

import java.util.Locale;
import java.util.Objects;

public final class SpeedSegment {
    public final long endTimeMs;
    public final int speedDivisor;
    public final long startTimeMs;

    public SpeedSegment(int i, long j, long j2) {
        // Start must be strictly before end, so a zero-length segment with equal times is rejected
        // by checkArgument.
        Checks.checkArgument(j < j2);
        this.startTimeMs = j;
        this.endTimeMs = j2;
        this.speedDivisor = i;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares with getClass rather than instanceof, so only exact SpeedSegment instances can
        // be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SpeedSegment speedSegment = (SpeedSegment) obj;
        return this.startTimeMs == speedSegment.startTimeMs && this.endTimeMs == speedSegment.endTimeMs && this.speedDivisor == speedSegment.speedDivisor;
    }

    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor));
    }

    public final String toString() {
        String str = Constants.DEVICE_INFO;
        Locale locale = Locale.US;
        // buildLongString supplies the start label and value; the end time and divisor are
        // appended directly.
        return MiscUtils.buildLongString(this.startTimeMs, "Segment: startTimeMs=", ", endTimeMs=") + this.endTimeMs + ", speedDivisor=" + this.speedDivisor;
    }
}
