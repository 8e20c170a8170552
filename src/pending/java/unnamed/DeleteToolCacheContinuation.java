/*
 * Resumes deleteGameToolCache. invokeSuspend stores the delivered result and sets the sign bit of
 * label. It then calls AfterGameLaunchedUtil.deleteGameToolCache again with a null first argument
 * and this continuation, and returns whatever that call returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

@SuppressWarnings("ALL")
public final class DeleteToolCacheContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public DeleteToolCacheContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        AfterGameLaunchedUtil instance = AfterGameLaunchedUtil.INSTANCE;
        return AfterGameLaunchedUtil.deleteGameToolCache(null, this);
    }
}
