/*
 * Immutable holder that pairs a ScrollBoxGestures and a MiniAppRuntimeHelper with an int count;
 * every field is final and public.
 */
package unnamed;

public final class DataRecord {
    public final ScrollBoxGestures first;
    public final MiniAppRuntimeHelper second;
    public final int count;

    public DataRecord(ScrollBoxGestures first, MiniAppRuntimeHelper second, int count) {
        this.first = first;
        this.second = second;
        this.count = count;
    }
}
