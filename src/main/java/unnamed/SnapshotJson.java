package unnamed;

/**
 * Appends members to a snapshot's hand-built JSON object: a comma goes before every member but
 * the first (the builder then ends with the opening brace).
 */
public final class SnapshotJson {
    private SnapshotJson() {
    }

    public static void put(StringBuilder builder, String key, String value) {
        separate(builder);
        builder.append(SimpleJsonParser.quote(key)).append(':').append(value == null ? "null" : SimpleJsonParser.quote(value));
    }

    public static void putLong(long value, String key, StringBuilder builder) {
        separate(builder);
        builder.append(SimpleJsonParser.quote(key)).append(':').append(value);
    }

    static void separate(StringBuilder builder) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '{') {
            builder.append(',');
        }
    }
}
