/*
 * Continuation state for a suspend call to AppContextHolder2.forwardAll; its fields keep locals
 * across suspension. On resume it stores the result, sets the sign bit of label and calls
 * forwardAll again with this continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class SuspendContinuation8 extends ContinuationImpl {
    public Object result;

    public int label;
    public kt0 session;

    public d03 dispatcher;

    public ap job;

    public boolean started;

    public SuspendContinuation8(Continuation continuation) { super(continuation); }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return AppContextHolder2.forwardAll(null, null, false, this);
    }
}
