/*
 * Keeps the state of a suspended HostBridgeDispatch.execute call, meaning its last result, its
 * label and its owner. On resume it stores the result and calls execute again with this
 * continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HostBridgeExecuteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HostBridgeDispatch owner;

    public HostBridgeExecuteContinuation(HostBridgeDispatch owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    // Re-enters the suspending call with this continuation's state.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.execute(0, 0, this, null, null);
    }
}
