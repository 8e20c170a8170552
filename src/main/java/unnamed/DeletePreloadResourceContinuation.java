/*
 * Continuation that holds the suspended state of PreloadManager.deletePreloadLaunchResource: the
 * saved name, the last result and the state label.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeletePreloadResourceContinuation extends ContinuationImpl {
    public String name;
    public Object result;
    public int label;
    public final PreloadManager owner;

    public DeletePreloadResourceContinuation(PreloadManager preloadManager, ContinuationImpl completion) {
        super(completion);
        this.owner = preloadManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption, so the method restores its state from this object
        // despite the null argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.deletePreloadLaunchResource(null, this);
    }
}
