package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending dispatch HostBridgeExecuteContinuation re-enters on resumption (two ints, its
 * continuation, two arguments; zeros and nulls on a resumption). The first commit's HostBridge is
 * the final permission manager of another shape, so this type has its own name.
 */
public interface HostBridgeDispatch {
    Object execute(int first, int second, Continuation continuation, Object argument, Object argument2);
}
