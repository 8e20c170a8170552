package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner whose suspending query SuspendContinuation resumes: query runs again with that
 * continuation, which holds the resume point in its label.
 */
public interface AuthoritativeRegistry {
    Object query(Continuation continuation);
}
