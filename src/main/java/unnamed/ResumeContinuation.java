/*
 * Holds the suspended state of getReleaseMiniApp and re-enters that method when the coroutine
 * resumes.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public final MiniAppRepository owner;
    public Object result;
    public int label;
    public String label$0;

    public ResumeContinuation(MiniAppRepository miniAppRepository, ContinuationImpl suspendContinuation) {
        super(suspendContinuation);
        this.owner = miniAppRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit in label tells the re-entered method that it is resuming with this
        // continuation rather than starting a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getReleaseMiniApp(null, this);
    }
}
