/*
 * Turns the accepted banner size in px into a dp size for the ad slot plus matching px. Gaps are
 * filled with a 2:1 width-to-height ratio, falling back to screen width and then to 300 dp; every
 * output is at least 1.
 */
package com.tapsdk.tapad.lib_csjadapter;

final class TapCSJBannerSizeResolver {

    private static final int DEFAULT_WIDTH_DP = 300;
    private static final int DEFAULT_ASPECT_WIDTH = 2;
    private static final int DEFAULT_ASPECT_HEIGHT = 1;

    private TapCSJBannerSizeResolver() {
    }

    public static Size resolve(
            int acceptedWidthPx,
            int acceptedHeightPx,
            float density,
            int screenWidthPx) {
        // Zero, negative, NaN or infinite density is replaced by 1, so px and dp are then equal.
        float safeDensity = density > 0f && !Float.isNaN(density) && !Float.isInfinite(density)
                ? density
                : 1f;
        int acceptedWidthDp = toDp(acceptedWidthPx, safeDensity);
        int acceptedHeightDp = toDp(acceptedHeightPx, safeDensity);

        int widthDp;
        int heightDp;
        // E.g. at density 2, accepted 600x0 px gives 300 dp wide and 150 dp high, back to 600x300
        // px; accepted 0x100 px gives 50 dp high and 100 dp wide.
        if (acceptedWidthDp > 0 || acceptedHeightDp > 0) {
            if (acceptedWidthDp > 0) {
                widthDp = acceptedWidthDp;
            } else {
                widthDp = scale(acceptedHeightDp, DEFAULT_ASPECT_WIDTH, DEFAULT_ASPECT_HEIGHT);
            }
            if (acceptedHeightDp > 0) {
                heightDp = acceptedHeightDp;
            } else {
                heightDp = scale(widthDp, DEFAULT_ASPECT_HEIGHT, DEFAULT_ASPECT_WIDTH);
            }
        } else {
            // No accepted size: e.g. a 1080 px screen at density 3 gives 360x180 dp and 1080x540
            // px.
            widthDp = toDp(screenWidthPx, safeDensity);
            if (widthDp <= 0) {
                widthDp = DEFAULT_WIDTH_DP;
            }
            heightDp = scale(widthDp, DEFAULT_ASPECT_HEIGHT, DEFAULT_ASPECT_WIDTH);
        }

        return new Size(
                widthDp,
                heightDp,
                toPx(widthDp, safeDensity),
                toPx(heightDp, safeDensity));
    }

    private static int scale(int value, int numerator, int denominator) {
        // Rounds half up and clamps to 1..Integer.MAX_VALUE, so no side collapses to 0 or
        // overflows int.
        long scaled = Math.round((double) value * numerator / denominator);
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, scaled));
    }

    private static int toDp(int pixels, float density) {
        // -1 marks a missing size; any positive pixel count never rounds below 1 dp.
        if (pixels <= 0) {
            return -1;
        }
        return Math.max(1, Math.round(pixels / density));
    }

    private static int toPx(int dp, float density) {
        return Math.max(1, Math.round(dp * density));
    }

    public static final class Size {
        final int widthDp;
        final int heightDp;
        final int widthPx;
        final int heightPx;

        public Size(int widthDp, int heightDp, int widthPx, int heightPx) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.widthPx = widthPx;
            this.heightPx = heightPx;
        }
    }
}
