/*
 * Coroutine continuation for MiniAppRepository.listMiniAppsByGameId. On resumption it stores the
 * result, sets the sign bit of label while keeping its lower bits, and calls that method again
 * with this continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListMiniAppsByGameIdContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MiniAppRepository context;

    public ListMiniAppsByGameIdContinuation(MiniAppRepository miniAppRepository, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.context = miniAppRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.context.listMiniAppsByGameId(null, this);
    }
}
