/*
 * Runs a named task with a Function1 argument and a ContinuationImpl, returning an Object result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public interface SuspendExecutor {

    Object execute(String task, Function1 value, ContinuationImpl continuation);
}
