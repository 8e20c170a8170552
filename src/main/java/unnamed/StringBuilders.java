package unnamed;

/** Shared forms of builder appends and of a data class's hash steps. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static String appendAndBuild(int value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** One step of a data class hash over a long field: (Long.hashCode(value) + hash) * multiplier. */
    public static int hashLong(int hash, int multiplier, long value) {
        return (Long.hashCode(value) + hash) * multiplier;
    }

    /** Appends a, b, c and d to the caller's builder, which keeps the added text. */
    public static void appendStringPair(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /** A builder that starts with the five texts, for the caller to go on appending. */
    public static StringBuilder start(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
