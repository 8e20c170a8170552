/*
 * Immutable event carrying one epoch value. Equality and hashing use only that value, so two
 * instances with the same epoch behave as the same key in sets and maps.
 */
package unnamed;

public final class LaunchFailedEvent implements ContainerEvent {

    public final long epoch;

    public LaunchFailedEvent(long epoch) {
        this.epoch = epoch;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof LaunchFailedEvent) && this.epoch == ((LaunchFailedEvent) obj).epoch;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.epoch);
    }

    @Override
    public String toString() {
        return "LaunchFailed(epoch=" + this.epoch + ")";
    }
}
