package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import java.util.Locale;

public abstract class CameraGeometry {

    /**
     * Normalized rectangle from (-1, -1) to (1, 1).
     */
    public static final RectF UNIT_RECT =
            new RectF(-1, -1, 1, 1);

    /**
     * Returns a transform matrix that maps the source rect to the target rect after rotation and
     * optional horizontal flip.
     */
    public static Matrix createTransformMatrix(RectF sourceRectF, RectF targetRectF, int rotationDegrees, boolean isSurfaceFlipped) {
        // The source is first normalized into UNIT_RECT, which is centered on the origin. The
        // rotation and flip then turn around the rect's center before the result is mapped to the
        // target.
        Matrix m = new Matrix();

        m.setRectToRect(sourceRectF, UNIT_RECT, Matrix.ScaleToFit.FILL);

        m.postRotate(rotationDegrees);

        // If the surface is flipped, flip it horizontally.
        if (isSurfaceFlipped) {
            m.postScale(-1, 1);
        }

        // Map the unit rect onto the target rect.
        Matrix cropMatrix = new Matrix();
        cropMatrix.setRectToRect(UNIT_RECT, targetRectF, Matrix.ScaleToFit.FILL);
        m.postConcat(cropMatrix);
        return m;
    }

    /**
     * True if the rect is offset from the origin or its size differs from the given size.
     */
    public static boolean isCropped(Rect srcRect, Size size) {
        return srcRect.left != 0
                || srcRect.top != 0
                || srcRect.width() != size.getWidth()
                || srcRect.height() != size.getHeight();
    }

    /**
     * Accepts only 0, 90, 180 and 270; anything else throws, so normalize first.
     */
    public static boolean isQuarterTurn(int rotationDegrees) {
        switch (rotationDegrees) {
            case 0:
            case 180:
                return false;
            case 90:
            case 270:
                return true;
            default:
                throw new IllegalArgumentException("Invalid rotation degrees: " + rotationDegrees);
        }
    }

    /**
     * Whether {@code sourceSize} is compatible with {@code targetResolution} after adjusting
     * aspect ratios.
     *
     * <p>This method compares the aspect ratios compatibility between source size and target
     * resolution and allows the difference up to 1 pixel.
     */
    public static boolean isAspectRatioCompatible(Size sourceSize,
                                           boolean isRotationNeeded, Size targetResolution) {
        float mSourceRatio;
        float mSourceRatioInverse;
        // With rotation needed, both bounds are the exact source ratio. Otherwise the source gets
        // the same one-pixel slack as the target. Example: a 1920x1080 target allows about 1.7752
        // to 1.7804, so 1280x720 at 1.7778 passes.
        if (isRotationNeeded) {
            mSourceRatio = (float) sourceSize.getWidth() / (float) sourceSize.getHeight();
            mSourceRatioInverse = mSourceRatio;
        } else {
            mSourceRatio = (sourceSize.getWidth() + 1) / (float) (sourceSize.getHeight() - 1);
            mSourceRatioInverse =
                    (sourceSize.getWidth() - 1) / (float) (sourceSize.getHeight() + 1);
        }
        float targetRatio =
                (targetResolution.getWidth() + 1)
                        / (float) (targetResolution.getHeight() - 1);
        float targetRatioInverse =
                (targetResolution.getWidth() - 1)
                        / (float) (targetResolution.getHeight() + 1);
        return mSourceRatio >= targetRatioInverse && targetRatio >= mSourceRatioInverse;
    }

    public static Size sizeOf(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    public static String rectToString(Rect rect) {
        return String.format(Locale.US, "%s(%dx%d)", rect, rect.width(), rect.height());
    }


    /**
     * Rotates size by the given degrees.
     */
    public static Size rotateSize(Size size, int rotation) {
        // Only multiples of 90 are allowed, and negatives work after normalizing; -90 becomes 270
        // and swaps width and height.
        CoreUtils.checkArgumentWithMessage("Invalid rotation degrees: " + rotation,
                rotation % 90 == 0);
        if (CameraGeometry.isQuarterTurn(CameraGeometry.normalizeDegrees(rotation))) {
            return new Size(size.getHeight(), size.getWidth());
        } else {
            return size;
        }
    }

    /**
     * Gets the normalized rotation degrees in the range [0, 360).
     */
    public static int normalizeDegrees(int rotationDegrees) {
        // Java's % keeps the sign, so -450 becomes -90 and then 270.
        rotationDegrees %= 360;
        if (rotationDegrees < 0) {
            rotationDegrees += 360;
        }
        return rotationDegrees;
    }
}
