package unnamed;

import okio.ByteString;

/**
 * An immutable triple of an integer index, a byte-string value and a timestamp.
 */
public final class IndexedEntry {

    /**
     * These fields are not validated, so any index or timestamp, and a null value, are accepted.
     */
    public final int index;
    public final ByteString value;
    public final long timestamp;

    /**
     * Constructs an entry.
     *
     * @param index     the entry index
     * @param value     the entry data
     * @param timestamp the timestamp stored with the entry
     */
    public IndexedEntry(int index, ByteString value, long timestamp) {
        this.index = index;
        this.value = value;
        this.timestamp = timestamp;
    }
}
