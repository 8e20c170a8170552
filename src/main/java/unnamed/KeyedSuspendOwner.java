package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending run SuspendingContinuation re-enters on resumption (null and 0 then); its frame
 * keeps the keys, the index and count, the current key and its SuspendExecutor. Main's SuspendOwner
 * is StepSequenceRunner's pipeline, another shape, so this type has its own name.
 */
public interface KeyedSuspendOwner {
    Object execute(Object keys, int index, Continuation continuation);

    static Object execute(KeyedSuspendOwner owner, Object keys, int index, Continuation continuation) {
        return owner.execute(keys, index, continuation);
    }
}
