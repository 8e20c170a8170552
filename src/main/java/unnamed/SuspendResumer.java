package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending call SuspendResumerContinuation re-enters on resumption (nulls then; its frame keeps a
 * tag). ResumableTask is the first commit's frame of MiniAppLauncher.findMatchingDbInfo, another
 * shape, so this type has its own name.
 */
public interface SuspendResumer {
    Object resume(String tag, Object argument, Continuation continuation);
}
