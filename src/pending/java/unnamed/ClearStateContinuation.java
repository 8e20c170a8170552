/*
 * Resumption state for MiniAppRepository.clearStateLocked: it stores the outcome, sets the sign
 * bit of label and calls clearStateLocked again with itself to continue.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ClearStateContinuation extends SuspendContinuation {
    public ContinuationCallback delegate;
    public Object result;
    public int label;

    public ClearStateContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.label |= Integer.MIN_VALUE;
        MiniAppRepository repository = MiniAppRepository.INSTANCE;
        return MiniAppRepository.clearStateLocked(this);
    }
}
