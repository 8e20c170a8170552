package unnamed;

/**
 * Builds the refused-call errors of the analytics pipeline: each carries the code the page gets
 * back (the outbox, its transport, the payload sanitizer and the client throw what these return).
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static AnalyticsException create(String code) {
        return new AnalyticsException(code);
    }

    public static AnalyticsException newException(String code) {
        return new AnalyticsException(code);
    }

    public static AnalyticsException error(String code) {
        return new AnalyticsException(code);
    }
}
