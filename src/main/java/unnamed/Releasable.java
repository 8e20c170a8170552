package unnamed;

/**
 * A handle one step of a launch holds (a window lease, a request): given back once, by whichever
 * of settle and cancel comes first.
 */
public interface Releasable {
    void release();
}
