package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Runs a named task with a value function, resuming through the given continuation.
 */
public interface SuspendExecutor {

    Object execute(String task, ValueFunction value, ContinuationImpl continuation);
}
