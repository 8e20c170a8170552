/*
 * Continuation object for StateEmitter.emit that holds its saved locals, the last result and the
 * resume label between suspensions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation2 extends ContinuationImpl {

    public ValueCollector state;

    public Object collected;

    public Object result;

    public int label;

    public final StateEmitter flow;

    public EmitContinuation2(StateEmitter flow, ContinuationImpl completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the top bit of label marks this as a resumed call, so emit resumes from the
        // saved label instead of starting fresh.
        label |= 0x80000000;
        return flow.emit(null, this);
    }
}
