/*
 * Continuation for a suspending AuthoritativeRegistry.query call. On resume it stores the result
 * and sets the sign bit of label, following the Kotlin coroutine resume convention. It then calls
 * query again with itself, wrapping any result other than the suspension marker in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public final AuthoritativeRegistry owner;

    public Object result;

    public int label;

    public SuspendContinuation(AuthoritativeRegistry owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;

        Object outcome = owner.query(this);
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        return outcome == suspended ? outcome : new ResultWrapper(outcome);
    }
}
