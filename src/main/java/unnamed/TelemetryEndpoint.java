package unnamed;

/**
 * Where the analytics outbox sends its batches and evaluation requests. Replies come back as
 * TimedEvent codes; a refused call throws with the code the page gets.
 */
public interface TelemetryEndpoint {
    /** Cancels the calls in flight (the outbox does this when its context is reset or closed). */
    void cancelAll();

    boolean available();

    TimedEvent post(String path, String xua, byte[] payload) throws AnalyticsException;

    /** Sending needs consent, calls not cancelled and an origin to send to. */
    static boolean canSend(String endpoint, boolean consentGranted, boolean cancelled) {
        return consentGranted && !cancelled && endpoint != null && !endpoint.isEmpty();
    }
}
