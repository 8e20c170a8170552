/*
 * Declares a recovery step taking a continuation, a throwable test and result unwrapping.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface Recoverer {
    Object recover(Object value, ContinuationImpl continuation);

    boolean isRecoverable(Throwable th);

    Object unwrap(Object result);
}
