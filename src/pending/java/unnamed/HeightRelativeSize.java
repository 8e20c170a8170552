/*
 * Size spec that resolves to a fixed fraction of a rectangle's height; for example, fraction 0.25
 * on a rect 200 high gives 50.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final

class HeightRelativeSize implements SizeSpec {
    public final float fraction;

    public HeightRelativeSize(float f) {
        this.fraction = f;
    }

    @Override // unnamed.SizeSpec
    public final float resolve(RectF rectF) {
        float f = this.fraction;
        return rectF.height() * f;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HeightRelativeSize)) {
            return false;
        }
        // Float == is used, so an instance with a NaN fraction never equals another instance, even
        // one that is also NaN.
        return this.fraction == ((HeightRelativeSize) o).fraction;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.fraction)});
    }
}
