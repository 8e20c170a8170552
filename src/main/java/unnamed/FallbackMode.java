package unnamed;

/**
 * How RequestSettings works without a context: NO_CONTEXT is set when it was built from none.
 */
public enum FallbackMode {
    NO_CONTEXT
}
