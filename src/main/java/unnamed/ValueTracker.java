/*
 * Holds a value, its velocity and two flags. setValue jumps straight to a value, marks it changed
 * and stops motion.
 */
package unnamed;

public final class ValueTracker {
    public boolean changed;
    public boolean enabled;
    public double value;
    public double velocity;

    public final void setValue(double d) {
        this.value = d;
        this.changed = true;
        this.velocity = 0.0d;
    }
}
