package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Checks whether a throwable is recoverable, recovers a value, and unwraps a result.
 */
public interface Recoverer {
    Object recover(Object obj, ContinuationImpl suspendContinuation10);

    boolean isRecoverable(Throwable th);

    Object unwrap(Object obj);
}
