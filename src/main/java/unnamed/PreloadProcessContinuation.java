/*
 * Holds the suspension state for PreloadProcess.process: the resume result, the label and saved
 * locals. When resumed, it re-enters process with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class PreloadProcessContinuation extends ContinuationImpl {
    public Mutex holder;
    public Object result;
    public Object stateA;
    public Object stateB;
    public Object stateC;
    public int label;
    public final PreloadProcess worker;

    public PreloadProcessContinuation(PreloadProcess worker, ContinuationImpl completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the call as a resumption, so process continues from the saved
        // label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.worker.process(null, this);
    }
}
