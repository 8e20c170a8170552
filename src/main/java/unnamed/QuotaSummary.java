package unnamed;

/** Totals of one quota pass; slot 0 is set while the store is still over its limit and wants another pass. */
public final class QuotaSummary {
    public final long[] totals;
    public final boolean hasMore;

    public QuotaSummary(long[] totals) {
        this.totals = totals;
        this.hasMore = totals[0] != 0L;
    }
}
