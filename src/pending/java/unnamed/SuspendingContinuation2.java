/*
 * Resumption frame for a suspended call in Coroutine.execute: invokeSuspend stores the result,
 * sets the sign bit of labelState to mark a resumption, and re-enters execute with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation2 extends ContinuationImpl {
    public GameLaunchSession job;
    public Object result;
    public int labelState;
    public final Coroutine owner;

    public SuspendingContinuation2(Coroutine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelState |= Integer.MIN_VALUE;
        return owner.execute(null, null, this);
    }
}
