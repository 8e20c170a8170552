package unnamed;

/**
 * Memory ran low: the host's own trim (MemoryTrimListener, no family) or a background game
 * container's trim passed on by GameHostStub (ContainerTrimTask, the container's runtime family; null
 * for an unknown one). Value type: equal when the families are equal.
 */
public final class TrimMemoryEvent implements ContainerEvent {
    public final RuntimeFamily family;

    public TrimMemoryEvent(RuntimeFamily family) {
        this.family = family;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof TrimMemoryEvent && family == ((TrimMemoryEvent) other).family);
    }

    @Override
    public int hashCode() {
        return family == null ? 0 : family.hashCode();
    }

    @Override
    public String toString() {
        return "TrimMemory(family=" + family + ")";
    }
}
