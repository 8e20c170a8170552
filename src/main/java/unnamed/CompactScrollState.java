package unnamed;

/**
 * A scroll mask's compact state: whether the page is compact now (enabled), the last scroll
 * position read (value, once changed is set) and the distance gathered in one direction (velocity).
 */
public final class CompactScrollState {
    public boolean enabled;
    public boolean changed;
    public double value;
    public double velocity;

    /** Re-bases the position: the next delta is measured from here. */
    public final void setValue(double value) {
        this.value = value;
        this.changed = true;
    }
}
