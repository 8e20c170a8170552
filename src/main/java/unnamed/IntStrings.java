package unnamed;

/** String building with an int appended, as the callers' string concatenation compiled. */
public final class IntStrings {
    private IntStrings() {
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }
}
