/*
 * Mutable holder for an output format, an aspect ratio and a maximum width and height.
 */
package unnamed;

import android.util.Rational;

public final class SizeConfig {
    public int format;
    public Rational aspectRatio;
    public int maxHeight;
    public int maxWidth;
}
