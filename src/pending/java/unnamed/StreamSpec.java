/*
 * Immutable value describing a stream: its resolution, dynamic range, expected frame-rate range,
 * optional implementation options and whether ZSL is disabled. equals and hashCode cover all five
 * fields and treat only implementationOptions as nullable, and toString lists every field.
 * toBuilder copies the five field references into a new LaunchReportTarget.
 */
package unnamed;

import android.util.Range;
import android.util.Size;

public final class StreamSpec {
    public static final Range FRAME_RATE_RANGE_UNSPECIFIED;
    public final Size resolution;
    public final QueryParams dynamicRange;
    public final Range expectedFrameRateRange;
    public final MergeableStore implementationOptions;
    public final boolean zslDisabled;

    static {
        Integer zero = 0;
        // A range from 0 to 0, with both ends the same Integer instance.
        FRAME_RATE_RANGE_UNSPECIFIED = new Range<>(zero, zero);
    }

    public StreamSpec(Size resolution, QueryParams dynamicRange, Range expectedFrameRateRange, MergeableStore implementationOptions, boolean zslDisabled) {
        this.resolution = resolution;
        this.dynamicRange = dynamicRange;
        this.expectedFrameRateRange = expectedFrameRateRange;
        this.implementationOptions = implementationOptions;
        this.zslDisabled = zslDisabled;
    }

    public final LaunchReportTarget toBuilder() {
        LaunchReportTarget builder = new LaunchReportTarget(3);
        builder.resolution = resolution;
        builder.dynamicRange = dynamicRange;
        builder.expectedFrameRateRange = expectedFrameRateRange;
        builder.implementationOptions = implementationOptions;
        builder.zslDisabled = zslDisabled;
        return builder;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StreamSpec) {
            StreamSpec other = (StreamSpec) o;
            MergeableStore otherOptions = other.implementationOptions;
            // resolution, dynamicRange and expectedFrameRateRange are dereferenced directly, so
            // this instance must hold non-null values for them; a null field in other is handled
            // by their equals.
            if (resolution.equals(other.resolution) && dynamicRange.equals(other.dynamicRange) && expectedFrameRateRange.equals(other.expectedFrameRateRange)) {
                MergeableStore options = this.implementationOptions;
                if ((options == null ? otherOptions == null : options.equals(otherOptions)) && zslDisabled == other.zslDisabled) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the xor-then-multiply scheme with 1000003; 0xf4243 is 1000003, the starting value 1
        // already multiplied once. A null implementationOptions contributes 0, and the flag adds
        // Boolean's 1231 or 1237, so specs that are equal hash alike.
        int i = (((resolution.hashCode() ^ 0xf4243) * 1000003 ^ dynamicRange.hashCode()) * 1000003 ^ expectedFrameRateRange.hashCode()) * 1000003;
        MergeableStore options = this.implementationOptions;
        return (i ^ (options == null ? 0 : options.hashCode())) * 1000003 ^ (zslDisabled ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "StreamSpec{resolution=" + resolution + ", dynamicRange=" + dynamicRange + ", expectedFrameRateRange=" + expectedFrameRateRange
                + ", implementationOptions=" + implementationOptions + ", zslDisabled=" + zslDisabled + "}";
    }
}
