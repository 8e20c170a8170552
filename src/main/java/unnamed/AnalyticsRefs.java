package unnamed;

/**
 * The page may name the analytics event a launch came from; only a short plain reference is kept.
 */
public final class AnalyticsRefs {
    private AnalyticsRefs() {
    }

    /** A non-empty string of at most 128 visible ASCII chars, or null for anything else. */
    public static String parentRef(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        final String ref = (String) value;
        if (ref.isEmpty() || ref.length() > 128) {
            return null;
        }
        for (int i = 0; i < ref.length(); i++) {
            final char c = ref.charAt(i);
            if (c <= ' ' || c >= 127) {
                return null;
            }
        }
        return ref;
    }
}
