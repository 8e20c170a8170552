/*
 * Suspension state for PreloadResumer.resume: invokeSuspend records the value the coroutine was
 * resumed with and calls resume again with this object so it continues from its saved state.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PreloadResumeContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final PreloadResumer worker;

    public PreloadResumeContinuation(PreloadResumer preloadWorker, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.worker = preloadWorker;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumption while leaving the lower bits of state unchanged.
        this.state |= Integer.MIN_VALUE;
        return this.worker.resume(this);
    }
}
