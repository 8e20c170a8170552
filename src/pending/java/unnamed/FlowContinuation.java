/*
 * Continuation for MiniAppRepository.fetch. On resume it stores the result, sets the sign bit of
 * label and calls fetch again with itself, returning fetch's result unwrapped, including the
 * suspension marker.
 */
package unnamed;

public final class FlowContinuation extends SuspendContinuation10 {
    public final MiniAppRepository owner;
    public Object result;
    public int label;

    public FlowContinuation(MiniAppRepository repository, SuspendContinuation10 continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.fetch(this);
    }
}
