/*
 * Shared rendering constants. As interface fields, all are implicitly public static final. The
 * PointF and ScaleValue instances are single mutable objects shared by every user, so a write to
 * one is seen everywhere. The bitmap is created when the interface is first initialised.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;

public interface RenderConstants {
    PointF pointA = new PointF();
    PointF pointB = new PointF();
    Float fifteen = 15.0F;
    Float sixteen = 16.0F;
    Float seventeen = 17.0F;
    PointF pointC = new PointF();
    PointF pointD = new PointF();
    Float zero = 0.0F;
    PointF pointE = new PointF();
    ScaleValue scratchObject = new ScaleValue();
    Float one = 1.0F;
    /**
     * Both reference fields point to the same boxed Float as zero.
     */
    Float zeroRef = RenderConstants.zero;
    Float zeroRefCopy = RenderConstants.zeroRef;
    Float two = 2.0F;
    Float three = 3.0F;
    Float four = 4.0F;
    Float five = 5.0F;
    Float six = 6.0F;
    Float seven = 7.0F;
    Float eight = 8.0F;
    Float nine = 9.0F;
    Float ten = 10.0F;
    Float eleven = 11.0F;
    Float twelve = 12.0F;
    Float twelvePointOne = 12.1F;
    Float thirteen = 13.0F;
    Float fourteen = 14.0F;
    /**
     * Each of these three refers to the same boxed object as the field it names.
     */
    Float fifteenRef = RenderConstants.fifteen;
    Float sixteenRef = RenderConstants.sixteen;
    Float seventeenRef = RenderConstants.seventeen;
    Float eighteen = 18.0F;
    ColorFilter emptyColorFilter = new ColorFilter();
    Integer[] emptyIntegers = new Integer[0];
    Typeface defaultTypeface = Typeface.DEFAULT;
    /**
     * The 1×1 bitmap uses alpha-only configuration.
     */
    Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
}
