package unnamed;

/**
 * The debug switches of the tab bar's glass effect that CoreUtils.applyDebugFlags sets (the glass
 * state itself comes with GlassTabBar, which waits in pending).
 */
public final class GlassState {
    // Skips the thumb's glass effect.
    public static boolean noThumbFx;
    // Skips the blur behind the glass.
    public static boolean noBlur;
}
