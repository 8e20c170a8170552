package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending step PreloadResumeContinuation re-enters on resumption. Main's PreloadWorker is the
 * cache manager's action queue, a final class of another shape, so this type has its own name.
 */
public interface PreloadResumer {
    Object resume(Continuation continuation);
}
