package unnamed;

/**
 * The part of the merged key holder that its built callers use (the rest, coroutine and byte
 * string constants of library copies, is not built): one marker instance per kind; the analytics
 * outbox keeps kind 12 as its retry limiter.
 */
public final class JobKey {
    public final int kind;

    public JobKey(int kind) {
        this.kind = kind;
    }
}
