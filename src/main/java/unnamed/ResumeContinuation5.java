/*
 * Continuation object through which SuspendTask3.execute resumes. It holds the label and the
 * values saved across suspension, and invokeSuspend stores the incoming result, sets label's sign
 * bit and calls execute again with this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation5 extends ContinuationImpl {
    public int label;
    public boolean savedFlag;

    public Object result;
    public final SuspendTask3 owner;
    public SuspendTask3 savedTask;
    public TaskContext savedContext;

    public ResumeContinuation5(SuspendTask3 owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(false, this);
    }
}
