/*
 * Android interpolator returning (f - 1)^5 + 1 for every type value, so it rises fast and slows
 * toward 1; for example, 0.5 maps to 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class QuinticEaseOutInterpolator implements Interpolator {
    public final int type;

    public QuinticEaseOutInterpolator(int type) {
        this.type = type;
    }

    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        switch (this.type) {
            default: {
                float f1 = f - 1.0f;
                return f1 * f1 * f1 * f1 * f1 + 1.0f;
            }
        }
    }
}
