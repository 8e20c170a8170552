/*
 * Resumes a suspended call on owner. It stores the result, sets the sign bit of resultState and
 * calls owner.invoke again, passing itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public Object result;
    public int resultState;
    public final SuspendFunction owner;

    public OwnerContinuation(SuspendFunction owner, ContinuationImpl completion) {
        super(completion);

        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
