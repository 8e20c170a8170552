package unnamed;

/**
 * Immutable holder: all three fields are set once in the constructor.
 */
public final class DataRecord {
    public final EventSender first;
    public final MiniAppRuntimeHelper second;
    public final int count;

    public DataRecord(EventSender first, MiniAppRuntimeHelper second, int count) {
        this.first = first;
        this.second = second;
        this.count = count;
    }
}
