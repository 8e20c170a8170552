package unnamed;

/** The bridge results under the names their callers give them. */
public final class CrossResultDefaults {
    public static final CrossResult DEFAULT = CrossResult.EMPTY;
    public static final CrossResult UNHANDLED = CrossResult.unhandled;

    private CrossResultDefaults() {
    }
}
