package unnamed;

/** The bridge results under the names their callers give them. */
public final class CrossResults {
    public static final CrossResult OK = CrossResult.EMPTY;
    public static final CrossResult EMPTY = CrossResult.EMPTY;
    public static final CrossResult EMPTY_RESULT = CrossResult.EMPTY;
    public static final CrossResult DEFAULT = CrossResult.EMPTY;
    public static final CrossResult NOT_HANDLED = CrossResult.unhandled;

    private CrossResults() {
    }
}
