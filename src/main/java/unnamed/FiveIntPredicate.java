package unnamed;

/**
 * A predicate over five {@code int} arguments.
 */
public interface FiveIntPredicate {
    /**
     * Gets five int arguments and returns whether they are accepted.
     */
    boolean accept2(int value1, int value2, int value3, int value4, int value5);
}
