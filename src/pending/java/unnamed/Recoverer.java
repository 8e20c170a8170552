package unnamed;

/**
 * Checks whether a throwable is recoverable, recovers a value, and unwraps a result.
 */
public interface Recoverer {
    Object recover(Object obj, SuspendContinuation10 suspendContinuation10);

    boolean isRecoverable(Throwable th);

    Object unwrap(Object obj);
}
