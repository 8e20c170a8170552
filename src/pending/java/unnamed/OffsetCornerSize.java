/*
 * Corner size that adds a fixed offset to another CornerSizeSource and never returns a negative
 * value. The constructor collapses chains of offsets into one wrapper, so equals and hashCode
 * compare the innermost source and the summed offset.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSizeSource {
    public final CornerSizeSource delegate;
    public final float offset;

    public OffsetCornerSize(float adjustment, CornerSizeSource source) {
        CornerSizeSource inner = source;
        float total = adjustment;
        // Flatten nested offsets into a single wrapper
        while (inner instanceof OffsetCornerSize) {
            total += ((OffsetCornerSize) inner).offset;
            inner = ((OffsetCornerSize) inner).delegate;
        }
        // Wrapping OffsetCornerSize(3, base) as OffsetCornerSize(2, ...) stores base with an
        // offset of 5, not a two-level chain.
        this.delegate = inner;
        this.offset = total;
    }

    @Override // unnamed.CornerSizeSource
    public final float getCornerSize(RectF rectF) {
        // With a delegate size of 4 and an offset of -6 the sum is -2, which is clamped to 0.
        return Math.max(0.0f, this.delegate.getCornerSize(rectF) + this.offset);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize offsetCornerSize = (OffsetCornerSize) obj;
        return this.delegate.equals(offsetCornerSize.delegate) && this.offset == offsetCornerSize.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.delegate, Float.valueOf(this.offset)});
    }
}
