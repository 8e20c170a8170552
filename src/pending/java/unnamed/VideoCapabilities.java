/*
 * Describes supported video sizes, size and frame-rate ranges, and alignments.
 */
package unnamed;

import android.util.Range;

public interface VideoCapabilities {
    Range getFrameRateRange();

    Range getHeightRange();

    Range getHeightRangeFor(int width);

    int getHeightAlignment();

    Range getWidthRange();

    Range getWidthRangeFor(int height);

    int getWidthAlignment();

    boolean isRotated();

    boolean supportsSize(int width, int height);

    /**
     * Accepts the size as given or, when isRotated is true, with width and height swapped. For
     * example, 1080x1920 passes if 1920x1080 is supported.
     */
    default boolean isSizeSupported(int width, int height) {
        if (supportsSize(width, height)) {
            return true;
        }
        return isRotated() && supportsSize(height, width);
    }
}
