/*
 * Mutable holder of an offset, a limit and an enabled flag, read through static accessors that
 * take the instance; the no-argument constructor leaves 0, 0 and false.
 */
package unnamed;

public final class StateTriple {
    public boolean enabled;
    public int limit;
    public int offset;

    public StateTriple(int offset, int limit, boolean enabled) {
        this.offset = offset;
        this.enabled = enabled;
        this.limit = limit;
    }

    public static int getOffset(StateTriple stateTriple) {
        return stateTriple.offset;
    }

    public static int getLimit(StateTriple stateTriple) {
        return stateTriple.limit;
    }

    public static boolean isEnabled(StateTriple stateTriple) {
        return stateTriple.enabled;
    }

    public StateTriple() {
    }
}
