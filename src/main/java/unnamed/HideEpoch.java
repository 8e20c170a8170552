/*
 * Value object that carries one epoch number as a hide event. Equality, hash code and string form
 * all come from that number alone, so two instances with the same epoch compare equal and hash
 * alike.
 */
package unnamed;

public final class HideEpoch implements HideEvent {
    public final long epoch;

    public HideEpoch(long epoch) {
        this.epoch = epoch;
    }

    public final long getEpoch() {
        return this.epoch;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HideEpoch)) {
            return false;
        }
        HideEpoch hideEpoch = (HideEpoch) obj;
        return this.epoch == hideEpoch.epoch;
    }

    public final int hashCode() {
        return Long.hashCode(this.epoch);
    }

    public final String toString() {
        return "Hide(epoch=" + this.epoch + ")";
    }
}
