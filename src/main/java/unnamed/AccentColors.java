package unnamed;

/**
 * The colours a page gives a hover area's swipe actions: primary for the add action's text,
 * secondary for the remove action's.
 */
public final class AccentColors {
    public final int primary;
    public final int secondary;

    public AccentColors(int primary, int secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
