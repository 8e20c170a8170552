package unnamed;

/**
 * Adds no behavior; value and depth go straight to ValueHolder.
 */
public final class ValueWrapper extends ValueHolder {
    public ValueWrapper(Object value, int depth) {
        super(value, depth);
    }
}
