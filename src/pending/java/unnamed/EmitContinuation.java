/*
 * Continuation that resumes a suspended StateEmitter.emit call by handing itself back to emit.
 */
package unnamed;

public final class EmitContinuation extends BaseContinuation {
    public Object result;
    public int label;
    public final StateEmitter emitter;

    public EmitContinuation(StateEmitter stateFlowImpl, BaseContinuation completion) {
        super(completion);
        this.emitter = stateFlowImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the resumed value, sets the top bit of label, and re-enters emit with a null
        // value. emit's return value is passed through unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
