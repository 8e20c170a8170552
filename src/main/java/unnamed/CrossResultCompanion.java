package unnamed;

/** The bridge results and their factories under the names their callers give them. */
public final class CrossResultCompanion {
    public static final CrossResult EMPTY = CrossResult.EMPTY;
    public static final CrossResult unhandled = CrossResult.unhandled;

    private CrossResultCompanion() {
    }

    public static CrossResult success(String json) {
        return CrossResult.Companion.success(json);
    }

    public static CrossResult parse(String json) {
        return CrossResult.Companion.parse(json);
    }
}
