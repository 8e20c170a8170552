package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner whose suspending calls its continuations resume: query runs again with
 * SuspendContinuation, runSuspend with RegistryRunContinuation (its argument null on a resumption);
 * each continuation holds the resume point in its label.
 */
public interface AuthoritativeRegistry {
    Object query(Continuation continuation);

    Object runSuspend(Object argument, Continuation continuation);
}
