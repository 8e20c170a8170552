package unnamed;

/**
 * Kinds numbered from 1 (as LaunchDecision's) index their outcome tables from 0.
 */
public final class Enums {
    private Enums() {
    }

    public static int ordinal(int kind) {
        return kind - 1;
    }
}
