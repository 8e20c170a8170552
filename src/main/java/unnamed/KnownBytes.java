/*
 * Holds a single byte count as a SizeResult. Equality and hash depend only on that count, so two
 * instances with the same bytes are interchangeable as map keys.
 */
package unnamed;

public final class KnownBytes implements SizeResult {
    public final long bytes;

    public KnownBytes(long bytes) {
        this.bytes = bytes;
    }

    public final long getBytes() {
        return this.bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof KnownBytes) && this.bytes == ((KnownBytes) obj).bytes;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return "Known(bytes=" + this.bytes + ')';
    }
}
