package unnamed;

/** Log-line helpers. */
public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    /** Appends a number, a label, a number and a label (IoniaCall's log fields). */
    public static StringBuilder appendFields(StringBuilder builder, int first, String label, int second, String next) {
        return builder.append(first).append(label).append(second).append(next);
    }
}
