/*
 * Immutable event value holding an epoch and a nowMonoMs reading. Two events are equal only when
 * both longs match, and the hash and string forms are built from the same two fields, so equal
 * events always hash alike.
 */
package unnamed;

public final class ContainerAcceptedEvent implements ContainerEvent {
    public final long epoch;
    public final long nowMonoMs;

    public ContainerAcceptedEvent(long epoch, long nowMonoMs) {
        this.epoch = epoch;
        this.nowMonoMs = nowMonoMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContainerAcceptedEvent)) {
            return false;
        }
        ContainerAcceptedEvent containerAcceptedEvent = (ContainerAcceptedEvent) obj;
        if (this.epoch != containerAcceptedEvent.epoch) {
            return false;
        }
        return this.nowMonoMs == containerAcceptedEvent.nowMonoMs;
    }

    @Override
    public final int hashCode() {
        // Folds both longs with the multiplier 31. For example, epoch 1 and nowMonoMs 2 give 1*31
        // + 2 = 33.
        return (Long.hashCode(this.epoch) * 31) + Long.hashCode(this.nowMonoMs);
    }

    @Override
    public final String toString() {
        // For example, epoch 3 and nowMonoMs 100 render as ContainerAccepted(epoch=3,
        // nowMonoMs=100).
        StringBuilder sb = new StringBuilder("ContainerAccepted(epoch=");
        sb.append(this.epoch);
        sb.append(", nowMonoMs=");
        sb.append(this.nowMonoMs);
        sb.append(")");
        return sb.toString();
    }
}
