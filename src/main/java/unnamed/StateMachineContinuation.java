/*
 * Resume object for PreloadManager.getPreloadLaunchResource: invokeSuspend saves the result and
 * calls the method again with this continuation, which carries label and tag across suspensions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation extends ContinuationImpl {
    public String tag;
    public Object result;
    public int label;
    public final PreloadManager owner;

    public StateMachineContinuation(PreloadManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the call as a resumption, so the method keeps its saved
        // label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getPreloadLaunchResource(null, this);
    }
}
