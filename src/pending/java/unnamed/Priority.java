/*
 * A singleton whose class loading registers 1, 2 and 3 with Constants. Any two Priority objects
 * are equal and share one fixed hash code.
 */
package unnamed;

public final class Priority {
    public static final Priority INSTANCE = new Priority();

    static {
        Constants.register(1);
        Constants.register(2);
        Constants.register(3);
    }

    @Override
    public final boolean equals(Object value) {
        return this == value || (value != null && Priority.class == value.getClass());
    }

    @Override
    public final int hashCode() {
        return 29791;
    }
}
