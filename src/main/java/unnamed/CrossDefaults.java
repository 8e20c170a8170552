package unnamed;

/** The bridge results under the names their callers give them. */
public final class CrossDefaults {
    public static final CrossResult NONE = CrossResult.EMPTY;

    private CrossDefaults() {
    }
}
