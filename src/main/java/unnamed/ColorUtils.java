/*
 * Converts CIE XYZ colors to packed sRGB ints, composites two ARGB colors with source-over alpha,
 * and swaps a color's alpha byte; all methods are static.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    static {
        new ThreadLocal<>();
    }

    /**
     * Expects XYZ on a 0–100 scale and applies the standard XYZ-to-linear-sRGB matrix; D65 white
     * (95.047, 100, 108.883) gives linear 1.0 per channel, hence 255 each.
     */
    public static int xyzToRgb(double x, double y, double z) {
        double red;
        double green;
        double blue;
        double linearRed = (((-1.5372d) * y) + (3.2406d * x) + ((-0.4986d) * z)) / 100.0d;
        double linearGreen = (((-0.9689d) * x) + (1.8758d * y) + (0.0415d * z)) / 100.0d;
        double linearBlue = ((0.0557d * x) + ((-0.204d) * y) + (1.057d * z)) / 100.0d;
        // sRGB gamma companding
        if (linearRed > 0.0031308d) {
            red = (Math.pow(linearRed, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            red = 12.92d * linearRed;
        }
        if (linearGreen > 0.0031308d) {
            green = (Math.pow(linearGreen, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            green = 12.92d * linearGreen;
        }
        if (linearBlue > 0.0031308d) {
            blue = (Math.pow(linearBlue, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            blue = 12.92d * linearBlue;
        }
        // Out-of-gamut colors fall below 0 or above 1, so each channel is clamped.
        int redValue = (int) Math.round(red * 255.0d);
        if (redValue < 0) {
            redValue = 0;
        } else if (redValue > 255) {
            redValue = 255;
        }
        int greenValue = (int) Math.round(green * 255.0d);
        if (greenValue < 0) {
            greenValue = 0;
        } else if (greenValue > 255) {
            greenValue = 255;
        }
        int blueValue = (int) Math.round(blue * 255.0d);
        return Color.rgb(redValue, greenValue, blueValue >= 0 ? blueValue > 255 ? 255 : blueValue : 0);
    }

    public static int blendColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Union of coverages: foreground alpha 128 over an opaque background still yields 255.
        int alpha = 255 - (((255 - foregroundAlpha) * (255 - backgroundAlpha)) / 255);
        int red = blendChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha);
        int green = blendChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha);
        return Color.argb(alpha, red, green, blendChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    public static int blendChannel(int fg, int fgAlpha, int bg, int bgAlpha, int outAlpha) {
        // Both inputs are fully transparent; this avoids dividing by zero.
        if (outAlpha == 0) {
            return 0;
        }
        // The background is weighted by its alpha and the foreground's leftover transparency; fg
        // 255 at alpha 128 over bg 0 at alpha 255 gives 128, with integer division truncating.
        return ((((255 - fgAlpha) * bg) * bgAlpha) + ((fg * 255) * fgAlpha)) / (outAlpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // withAlpha(0xFF112233, 0x80) gives 0x80112233; an out-of-range alpha throws instead of
        // wrapping.
        return (color & 16777215) | (alpha << 24);
    }
}
