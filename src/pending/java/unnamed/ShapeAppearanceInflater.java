/*
 * Turns styled attributes into a ShapeAppearanceBuilder and tests whether a shape is a plain
 * rounded rectangle. fromAttributes reads a base style and an optional overlay, then a shared
 * corner family and size, with per-corner overrides that fall back to the shared values.
 * readDimension converts a dimension into a fixed pixel size and a fraction into a relative size.
 * isRoundRect and toBuilder read the instance's four corners, four sizes and four edges, which
 * must all be non-null before they are called.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ShapeAppearanceInflater {
    public CornerSizeValue topLeftCornerSize;
    public AbstractTimeline topLeftCorner;
    public AbstractTimeline bottomLeftCorner;
    public HostBridge rightEdge;
    public CornerSizeValue topRightCornerSize;


    public CornerSizeValue bottomRightCornerSize;
    public HostBridge topEdge;
    public HostBridge bottomEdge;

    public AbstractTimeline topRightCorner;


    public CornerSizeValue bottomLeftCornerSize;
    public AbstractTimeline bottomRightCorner;

    public HostBridge leftEdge;

    public static ShapeAppearanceBuilder fromAttributes(
            Context context, AttributeSet attributeSet, int i, int i2) {
        // A zero size is used when neither a shared nor a per-corner size is given.
        FixedCornerSize absolute = new FixedCornerSize(0);

        TypedArray resolvedAttrs =
                context.obtainStyledAttributes(attributeSet, StyleableIds2.themeAttrs, i, i2);
        // Index 0 holds the base style and index 1 the overlay; 0 means the attribute is absent.
        int styleId = resolvedAttrs.getResourceId(0, 0);
        int shapeStyleId = resolvedAttrs.getResourceId(1, 0);
        resolvedAttrs.recycle();

        // The overlay is read inside a theme built from the base style.
        if (shapeStyleId != 0) {
            // With an overlay, the overlay is read in a theme built from the base style. Without
            // one, the base style is read straight from the original context.
            context = new ContextThemeWrapper(context, styleId);
            styleId = shapeStyleId;
        }

        TypedArray cornerAttrs =
                context.obtainStyledAttributes(styleId, StyleableIds2.shapeAttrs);
        int cornerFamilyAll = 0;
        try {
            cornerFamilyAll = cornerAttrs.getInt(0, 0);

            // Indices 3, 4, 2 and 1 hold the top-left, top-right, bottom-right and bottom-left
            // families, each defaulting to the shared family. For example, shared 1 with only
            // index 3 set to 0 gives top-left 0 and the other three 1.
            int topLeftCornerFamily = cornerAttrs.getInt(3, cornerFamilyAll);
            int topRightCornerFamily = cornerAttrs.getInt(4, cornerFamilyAll);
            int bottomRightCornerFamily = cornerAttrs.getInt(2, cornerFamilyAll);
            int bottomLeftCornerFamily = cornerAttrs.getInt(1, cornerFamilyAll);

            // Sizes fall back along a chain: a per-corner value, then the shared value at index 5,
            // then zero.
            CornerSizeValue corner = readDimension(cornerAttrs, 5, absolute);
            CornerSizeValue topLeftCornerSize = readDimension(cornerAttrs, 8, corner);
            CornerSizeValue topRightCornerSize = readDimension(cornerAttrs, 9, corner);
            CornerSizeValue bottomRightCornerSize = readDimension(cornerAttrs, 7, corner);
            CornerSizeValue bottomLeftCornerSize = readDimension(cornerAttrs, 6, corner);

            ShapeAppearanceBuilder shapeAppearanceModel = new ShapeAppearanceBuilder();

            shapeAppearanceModel.topLeftCorner = AppUtils.createDecoder(topLeftCornerFamily);
            shapeAppearanceModel.topLeftCornerSize = topLeftCornerSize;
            shapeAppearanceModel.topRightCorner = AppUtils.createDecoder(topRightCornerFamily);
            shapeAppearanceModel.topRightCornerSize = topRightCornerSize;
            shapeAppearanceModel.bottomRightCorner = AppUtils.createDecoder(bottomRightCornerFamily);
            shapeAppearanceModel.bottomRightCornerSize = bottomRightCornerSize;
            shapeAppearanceModel.bottomLeftCorner = AppUtils.createDecoder(bottomLeftCornerFamily);
            shapeAppearanceModel.bottomLeftCornerSize = bottomLeftCornerSize;
            return shapeAppearanceModel;
        } finally {
            // Recycled in finally, so the array is released even when reading throws.
            cornerAttrs.recycle();
        }
    }

    public static CornerSizeValue readDimension(
            TypedArray typedArray, int index, CornerSizeValue cornerSize) {
        // peekValue returns null for an absent attribute, which keeps the fallback.
        TypedValue value = typedArray.peekValue(index);
        if (value == null) {
            return cornerSize;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // Converts to whole pixels, and a non-zero dimension becomes at least 1 pixel. For
            // example, 4dp at density 2.0 gives 8 px.
            return new FixedCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, typedArray.getResources().getDisplayMetrics()));
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            // Read against a base of 1, so "50%" becomes 0.5 and is wrapped in HeightRelativeSize.
            return new HeightRelativeSize(value.getFraction(1.0F, 1.0F));
        }
        // Any other value type, such as an integer or a color, keeps the fallback.
        return cornerSize;
    }

    public final boolean isRoundRect(RectF rectF) {
        // Each edge must be exactly HostBridge; getClass().equals rejects subclasses.
        boolean hasConstantEdge = leftEdge.getClass().equals(HostBridge.class) && rightEdge.getClass().equals(HostBridge.class) && topEdge.getClass().equals(HostBridge.class) && bottomEdge.getClass().equals(HostBridge.class);
        float resolve = topLeftCornerSize.resolve(rectF);

        // All four sizes are resolved against the same rectangle and compared with exact float
        // equality.
        boolean sameCornerSize = topRightCornerSize.resolve(rectF) == resolve
                && bottomLeftCornerSize.resolve(rectF) == resolve
                && bottomRightCornerSize.resolve(rectF) == resolve;

        // Each corner must be a RoundedCorner; subclasses pass instanceof.
        boolean allCornersRounded = (topRightCorner instanceof RoundedCorner)
                && (topLeftCorner instanceof RoundedCorner)
                && (bottomRightCorner instanceof RoundedCorner)
                && (bottomLeftCorner instanceof RoundedCorner);

        return hasConstantEdge && sameCornerSize && allCornersRounded;
    }

    public final ShapeAppearanceBuilder toBuilder() {
        // The builder shares these corner, size and edge objects; they are not copied.
        ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder(0);
        builder.topLeftCorner = topLeftCorner;
        builder.topRightCorner = topRightCorner;
        builder.bottomRightCorner = bottomRightCorner;
        builder.bottomLeftCorner = bottomLeftCorner;
        builder.topLeftCornerSize = topLeftCornerSize;
        builder.topRightCornerSize = topRightCornerSize;
        builder.bottomRightCornerSize = bottomRightCornerSize;
        builder.bottomLeftCornerSize = bottomLeftCornerSize;
        builder.topEdge = topEdge;
        builder.rightEdge = rightEdge;
        builder.bottomEdge = bottomEdge;
        builder.leftEdge = leftEdge;
        return builder;
    }
}
