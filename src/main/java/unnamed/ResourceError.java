package unnamed;

/**
 * A failed resource download: the HTTP status when there was one, and the reason name
 * (ResourceCore.errorName, or "cancelled").
 */
public final class ResourceError extends Exception {
    public final Integer httpCode;
    public final String reason;

    public ResourceError(Integer httpCode, String reason) {
        super(reason);
        this.httpCode = httpCode;
        this.reason = reason;
    }
}
