/*
 * Value object holding a capture frame rate and an SVC temporal layer count. Equality requires the
 * exact same class, hashCode uses the same fields, and toString gives a labelled string.
 */
package unnamed;

public final class SmtaFrameRateConfig implements SpliceMarker {
    public final float captureFrameRate;
    public final int svcTemporalLayerCount;

    public SmtaFrameRateConfig(float captureFrameRate, int svcTemporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        Class otherClass;
        if (this == other)
            result = true;
        else if (other == null) {
            result = false;
        } else {
            otherClass = other.getClass();
            if (SmtaFrameRateConfig.class != otherClass) {
                result = false;
            } else {
                final SmtaFrameRateConfig that = (SmtaFrameRateConfig) other;
                // Frame rates compare with ==, so a NaN rate is unequal even to itself, while 0.0
                // equals -0.0.
                result = (this.captureFrameRate == that.captureFrameRate)
                        && (this.svcTemporalLayerCount == that.svcTemporalLayerCount);
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int i2 = 527;
        // The hash starts from 17 and uses 31 as the multiplier: 527 is 17·31, so the result is
        // (527 + rate hash)·31 + layer count.
        return ((Float.valueOf(this.captureFrameRate).hashCode() + i2) * 31) + this.svcTemporalLayerCount;
    }

    @Override
    public final String toString() {
        return "smta: captureFrameRate=" + this.captureFrameRate + ", " + "svcTemporalLayerCount=" + this.svcTemporalLayerCount;
    }
}
