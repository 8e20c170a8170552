package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspend task ResumeContinuation5 re-enters on resumption. The first commit's SuspendTask is a
 * merged suspend lambda of another shape, so this type has its own name.
 */
public interface SuspendTask3 {
    Object execute(boolean flag, Continuation continuation);
}
