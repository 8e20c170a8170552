package unnamed;

/**
 * What the CAS cache makes of a cacheable engine request: the kind (1 asset, 2 manifest, 3
 * bundle, 4 package archive), the stored object's name and its two-hex shard directory, the
 * asset's key (the hash as a number, -1 for other kinds) and the content type served on a hit.
 */
public final class CasCacheEntry {
    public final int kind;
    public final String objectName;
    public final String shard;
    public final long key;
    public final String contentType;

    public CasCacheEntry(int kind, String objectName, String shard, long key, String contentType) {
        this.kind = kind;
        this.objectName = objectName;
        this.shard = shard;
        this.key = key;
        this.contentType = contentType;
    }
}
