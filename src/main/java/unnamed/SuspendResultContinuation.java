/*
 * Continuation for StepEventSender.sendEvent: on resumption it stores the incoming result and
 * calls sendEvent again, passing itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResultContinuation extends ContinuationImpl {
    public long elapsedTime;
    public String sourceId;
    public String sourceName;
    public String sourceToken;
    public long startTime;
    public final StepEventSender eventSender;
    public Object result;
    public int stepCount;
    public int stepIndex;
    public int resumeState;

    public SuspendResultContinuation(StepEventSender eventSender, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.eventSender = eventSender;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of resumeState follows the Kotlin coroutine convention that marks
        // this continuation as being resumed rather than freshly called.
        this.resumeState |= Integer.MIN_VALUE;
        return this.eventSender.sendEvent(null, 0, null, 0, null, null, null, this);
    }
}
