/*
 * Continuation used by GameHostBridge.dispatchWithTimeout. On resumption it saves the resume value
 * in result and calls that method again with null arguments and itself, so the function sees the
 * label and result stored here.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final GameHostBridge owner;

    public StateContinuation(GameHostBridge owner, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object resume) {
        // Flags the call as a resumption before re-entering the suspend function.
        label |= 0x80000000;
        result = resume;
        return owner.dispatchWithTimeout(null, null, this);
    }
}
