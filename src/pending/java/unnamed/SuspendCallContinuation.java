/*
 * Continuation for a suspending call to MiniAppRepository.fetchDbVersion. On resume it stores the
 * result, marks itself resumed and calls fetchDbVersion again with itself. It passes the suspend
 * marker straight through, and wraps a finished value in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MiniAppRepository repository;

    public SuspendCallContinuation(MiniAppRepository miniAppRepository, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.repository = miniAppRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // By the Kotlin coroutine convention, the sign bit of label tells the callee it is being
        // resumed with this continuation rather than called fresh.
        this.label |= Integer.MIN_VALUE;
        Object objFetchDbVersion = this.repository.fetchDbVersion(this);
        if (objFetchDbVersion == coroutine_suspended.COROUTINE_SUSPENDED) {
            return objFetchDbVersion;
        }
        return new ResultWrapper(objFetchDbVersion);
    }
}
