package unnamed;

/**
 * A refused analytics call, carrying the code the page gets back (INVALID_PAYLOAD, CAPACITY,
 * CANCELLED, STALE_CONTEXT, UNSUPPORTED, NOT_READY, CONSENT_REQUIRED ...).
 */
public class AnalyticsException extends Exception {
    public final String code;

    public AnalyticsException(String code) {
        super(code);
        this.code = code;
    }
}
