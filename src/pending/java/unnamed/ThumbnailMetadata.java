/*
 * Immutable marker holding one presentation timestamp in microseconds, with equality and hashing
 * based only on that value.
 */
package unnamed;

public final class ThumbnailMetadata implements SpliceMarker {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ThumbnailMetadata other = (ThumbnailMetadata) obj;
        return this.presentationTimeUs == other.presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        // Adds the timestamp's hash to a 527 seed (17 × 31), so equal timestamps always produce
        // equal hashes.
        return 527 + Checks.hash(presentationTimeUs);
    }

    @Override
    public final String toString() {
        return "ThumbnailMetadata: presentationTimeUs=" + presentationTimeUs;
    }
}
