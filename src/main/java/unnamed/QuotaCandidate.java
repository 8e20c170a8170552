package unnamed;

/** An object the quota pass picked for eviction, by its 64-hex key. */
public final class QuotaCandidate {
    public final String key;

    public QuotaCandidate(String key) {
        this.key = key;
    }
}
