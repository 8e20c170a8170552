/*
 * Simulates a damped spring that pulls position toward target, advanced through repeated calls to
 * update, which reports whether motion continues. The spring snaps exactly to target and stops
 * once both distance and speed fall under the thresholds.
 */
package unnamed;

public final class SpringAnimator {
    public final float stiffness;
    public final float damping;
    public final float threshold;
    public float position;
    public float velocity;
    public float target;

    public SpringAnimator(float stiffness, float dampingRatio, float precisionThreshold) {
        this.stiffness = stiffness;
        // Damping is 2·ratio·√stiffness. For example, stiffness 100 and ratio 1 give 2·1·10 = 20,
        // which is critical damping for a unit mass.
        this.damping = 2.0F * dampingRatio * (float) Math.sqrt((double) stiffness);
        this.threshold = precisionThreshold;
    }

    public final boolean isAtRest() {
        // Speed gets a bound ten times looser than distance: a threshold of 0.01 allows speeds
        // below 0.1.
        return Math.abs(this.position - this.target) < this.threshold
                && Math.abs(this.velocity) < this.threshold * 10.0F;
    }

    public final boolean update(float deltaSeconds) {
        if (this.isAtRest()) {
            this.position = this.target;
            this.velocity = 0.0F;
            return false;
        } else {
            float step;
            // Integrates at most 64 ms, in sub-steps of at most 1/240 s.
            for (float remaining = Math.min(deltaSeconds, 0.064F);
                 remaining > 0.0F;
                 remaining -= step) {
                step = Math.min(0.004166667F, remaining);
                // This is semi-implicit Euler: velocity is updated first, and the new velocity
                // then moves position.
                float acceleration =
                        -this.stiffness * (this.position - this.target) - this.damping * this.velocity;
                this.velocity += acceleration * step;
                this.position += this.velocity * step;
            }

            if (this.isAtRest()) {
                this.position = this.target;
                this.velocity = 0.0F;
                return false;
            } else {
                return true;
            }
        }
    }

    public final void setTarget(float value) {
        // Jumps without animating: position equals target and velocity is cleared, so the spring
        // starts at rest.
        this.target = value;
        this.position = value;
        this.velocity = 0.0F;
    }
}
