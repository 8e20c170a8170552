/*
 * Immutable event marking a start at a given epoch value, compared and hashed only by that epoch.
 */
package unnamed;

public final class StartEvent implements HideEvent {
    public final long epoch;

    public StartEvent(long epoch) {
        this.epoch = epoch;
    }

    public long getEpoch() {
        return epoch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StartEvent)) return false;
        final StartEvent that = (StartEvent)o;
        return this.epoch == that.epoch;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only the epoch.
        return Long.hashCode(this.epoch);
    }

    @Override
    public String toString() {
        // For epoch 42 the text is Start(epoch=42).
        return "Start(epoch=" + this.epoch + ')';
    }
}
