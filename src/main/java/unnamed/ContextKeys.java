package unnamed;

/**
 * The tag of the requests the Ionia channel sends (HttpExecutor.buildRequest, unbound):
 * RetryableStatusInterceptor turns their retryable refusals into 599 with the original status.
 */
public final class ContextKeys {
    public static final ContextKeys DEFAULT = new ContextKeys();

    private ContextKeys() {
    }
}
