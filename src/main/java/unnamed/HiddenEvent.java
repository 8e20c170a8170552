package unnamed;

/**
 * The game of the given launch went out of sight: the time it did, the keep-alive window from the
 * global setting, and whether the device is low on RAM or memory, so the reducer can decide whether
 * the hidden game is kept alive. Value type: equal when every field is equal.
 */
public final class HiddenEvent implements ContainerEvent {
    public final long id;
    public final long nowMonoMs;
    public final long keepAliveMs;
    public final boolean lowRam;
    public final boolean lowMemory;

    public HiddenEvent(long id, long nowMonoMs, long keepAliveMs, boolean lowRam, boolean lowMemory) {
        this.id = id;
        this.nowMonoMs = nowMonoMs;
        this.keepAliveMs = keepAliveMs;
        this.lowRam = lowRam;
        this.lowMemory = lowMemory;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HiddenEvent)) {
            return false;
        }
        final HiddenEvent event = (HiddenEvent) other;
        return id == event.id && nowMonoMs == event.nowMonoMs && keepAliveMs == event.keepAliveMs
                && lowRam == event.lowRam && lowMemory == event.lowMemory;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(id);
        result = result * 31 + Long.hashCode(nowMonoMs);
        result = result * 31 + Long.hashCode(keepAliveMs);
        result = result * 31 + Boolean.hashCode(lowRam);
        return result * 31 + Boolean.hashCode(lowMemory);
    }

    @Override
    public String toString() {
        return "Hidden(id=" + id + ", nowMonoMs=" + nowMonoMs + ", keepAliveMs=" + keepAliveMs + ", lowRam=" + lowRam
                + ", lowMemory=" + lowMemory + ")";
    }
}
