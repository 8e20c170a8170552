/*
 * Holds the suspended state of owner.execute. On resume it stores the result, sets the top bit of
 * label to mark the call as a resumption, and calls execute again with this continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation3 extends ContinuationImpl {
    public boolean flag;
    public int label;
    public final SuspendFunction owner;
    public Object result;
    public String tag;

    public ResultContinuation3(SuspendFunction owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, false, this);
    }
}
