/*
 * Continuation frame for SuspendOwner.execute. On resume it stores the incoming result, sets the
 * sign bit of label to mark a resumed call, and re-enters execute with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation3 extends ContinuationImpl {
    public BlockingCounter frameContext;
    public final SuspendOwner owner;
    public SuspendOwner ownerScope;
    public int label;
    public Object result;

    public ResumeContinuation3(SuspendOwner suspendOwner, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.owner = suspendOwner;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SuspendOwner.execute(this.owner, this);
    }
}
