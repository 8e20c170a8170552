/*
 * Continuation that stores the resumed value in result, sets the high bit of label, and re-enters
 * CoroutineUtil.invokeCoroutine with itself. A suspended marker is returned unchanged, and any
 * other result is wrapped in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public ResultContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objInvokeCoroutine = CoroutineUtil.invokeCoroutine(0, 0, this, null, null);
        if (objInvokeCoroutine == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return objInvokeCoroutine;
        }
        return new ResultWrapper(objInvokeCoroutine);
    }
}
