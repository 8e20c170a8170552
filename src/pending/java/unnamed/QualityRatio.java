/*
 * Immutable pair of a non-null VideoQuality and an int aspect ratio, with equality, hashing and a
 * text form built from both fields.
 */
package unnamed;

public final class QualityRatio {
    public final VideoQuality quality;
    public final int aspectRatio;

    public QualityRatio(VideoQuality videoQuality, int aspectRatio) {
        if (videoQuality == null) {
            throw new NullPointerException("Null quality");
        } else {
            this.quality = videoQuality;
            this.aspectRatio = aspectRatio;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof QualityRatio) {
            QualityRatio ratio = (QualityRatio) obj;
            if (this.quality.equals(ratio.quality) && this.aspectRatio == ratio.aspectRatio) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Quality hash XOR 1000003, times 1000003, XOR aspectRatio; an overflowing product wraps
        // around without error.
        return ((this.quality.hashCode() ^ 1000003) * 1000003) ^ this.aspectRatio;
    }

    @Override
    public String toString() {
        return "QualityRatio{quality=" + this.quality + ", aspectRatio=" + this.aspectRatio + "}";
    }
}
