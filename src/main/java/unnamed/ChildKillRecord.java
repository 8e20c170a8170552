package unnamed;

/**
 * Immutable pair of an index and a timestamp.
 */
public final class ChildKillRecord {

    public final int index;
    public final long timestamp;

    public ChildKillRecord(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }
}
