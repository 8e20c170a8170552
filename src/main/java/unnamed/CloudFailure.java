package unnamed;

/**
 * A cloud-save call that failed: the errno the game gets (null for none), the message, and the
 * failure kind that is logged (the engine's kinds, or the adapter's own).
 */
public final class CloudFailure extends CloudOutcome {
    public final Integer errorCode;
    public final String message;
    public final String reason;

    public CloudFailure(Integer errorCode, String message, String reason) {
        this.errorCode = errorCode;
        this.message = message;
        this.reason = reason;
    }

    /** A failure the adapter found itself, before or instead of the engine. */
    public CloudFailure(Integer errorCode, String message) {
        this(errorCode, message, "adapter_error");
    }
}
