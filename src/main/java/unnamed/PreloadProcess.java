package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending process that PreloadProcessContinuation re-enters on resumption (its first argument, null
 * on a resumption, then its continuation). PreloadWorker in this build is the storage action
 * worker written from GameCacheManager's calls and has no such member, so this type has its own
 * name.
 */
public interface PreloadProcess {
    Object process(Object argument, Continuation continuation);
}
