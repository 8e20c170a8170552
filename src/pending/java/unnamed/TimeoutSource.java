/*
 * Contract for a source that reports a timeout in milliseconds and creates a RetryPolicy from a
 * LoadResult2.
 */
package unnamed;

public interface TimeoutSource {
    TimeoutConfig DEFAULT_TIMEOUT = new TimeoutConfig(0, 6000L);
    /**
     * Evaluated when the interface is initialized; initialize always returns true.
     */
    boolean INITIALIZED = initialize();

    static boolean initialize() {
        new TimeoutConfig(1, 6000L);
        return true;
    }

    RetryPolicy createSession(LoadResult2 loadResult2);

    long getTimeoutMillis();
}
