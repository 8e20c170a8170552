package unnamed;

/**
 * A run of 2 MiB ranges of an APK update that one request fetches: start and end are range
 * indexes (end exclusive), index is the first range's index.
 */
public final class RangeSpec {
    public final int index;
    public final int start;
    public final int end;

    public RangeSpec(int start, int end) {
        this.index = start;
        this.start = start;
        this.end = end;
    }
}
