package unnamed;

/**
 * An OAID request waiting for OaidHelper's worker: its place in the queue (sequence, epoch), the
 * caller's token and validator, where the answer goes, and when it was made.
 */
public final class QueuedOaidRequest {
    public final long sequence;
    public final long timeoutMillis;
    public final RequestValidator validator;
    public final OaidValueCallback callback;
    public final long epoch;
    public final long startNanos;

    public QueuedOaidRequest(long sequence, long timeoutMillis, RequestValidator validator, OaidValueCallback callback,
            long epoch, long startNanos) {
        this.sequence = sequence;
        this.timeoutMillis = timeoutMillis;
        this.validator = validator;
        this.callback = callback;
        this.epoch = epoch;
        this.startNanos = startNanos;
    }
}
