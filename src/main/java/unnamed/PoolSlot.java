/*
 * A pooled entry for one class. It starts FREE, with no label and lastUsed set to -1.
 */
package unnamed;

public final class PoolSlot {
    public final Class type;
    public CacheState state;
    public String label;
    public long lastUsed;

    public PoolSlot(Class type) {
        this.type = type;
        this.state = CacheState.FREE;
        this.lastUsed = -1L;
    }
}
