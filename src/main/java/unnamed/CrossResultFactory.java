package unnamed;

/** The bridge results under the names their callers give them. */
public final class CrossResultFactory {
    public static final CrossResult SUCCESS = CrossResult.EMPTY;

    private CrossResultFactory() {
    }
}
