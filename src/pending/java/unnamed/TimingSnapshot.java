/*
 * Immutable copy of a SeekState's time, speed value and duration, taken at construction and
 * compared and hashed over all three fields.
 */
package unnamed;

import java.util.Objects;

public final class TimingSnapshot {
    public final long timestampMs;
    public final float speed;
    public final long durationMs;

    /**
     * The three values are copied as they are from timeUs, value and durationUs, so later changes
     * to the SeekState do not show here.
     */
    public TimingSnapshot(SeekState timeAxis) {
        this.timestampMs = timeAxis.timeUs;
        this.speed = timeAxis.value;
        this.durationMs = timeAxis.durationUs;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TimingSnapshot)) {
            return false;
        } else {
            TimingSnapshot that = (TimingSnapshot) other;
            return this.timestampMs == that.timestampMs && this.speed == that.speed && this.durationMs == that.durationMs;
        }
    }

    public final int hashCode() {
        return Objects.hash(this.timestampMs, this.speed, this.durationMs);
    }
}
