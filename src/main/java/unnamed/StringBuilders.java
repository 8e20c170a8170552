package unnamed;

/** One shared form of builder.append(int).append(String).toString(). */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static String appendAndBuild(int value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
