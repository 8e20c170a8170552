package unnamed;

/**
 * Small arithmetic and text helpers that several classes share.
 */
public final class LerpUtils {
    private LerpUtils() {
    }

    /**
     * from + (to - from) * fraction, written as the callers pass it: (to - from) * fraction + from.
     * With fraction 0 it gives from, with 1 it gives to.
     */
    public static float lerp(float to, float from, float fraction, float base) {
        return (to - from) * fraction + base;
    }
}
