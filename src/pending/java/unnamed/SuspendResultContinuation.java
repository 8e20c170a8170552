package unnamed;

public final class SuspendResultContinuation extends SuspendContinuation10 {
    public long elapsedTime;
    public String sourceId;
    public String sourceName;
    public String sourceToken;
    public long startTime;
    public final EventSender eventSender;
    public Object result;
    public int stepCount;
    public int stepIndex;
    public int resumeState;

    public SuspendResultContinuation(EventSender eventSender, SuspendContinuation10 suspendContinuation10) {
        super(suspendContinuation10);
        this.eventSender = eventSender;
    }

    @Override // unnamed.SuspendContinuation10
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of resumeState marks re-entry through this continuation, as in the Kotlin
        // coroutine state-machine convention.
        this.resumeState |= Integer.MIN_VALUE;
        return this.eventSender.sendEvent(null, 0, null, 0, null, null, null, this);
    }
}
