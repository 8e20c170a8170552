package unnamed;

public final class OwnerContinuation2 extends SuspendContinuation10 {
    public Object result;
    public int state;
    public final PreloadWorker worker;

    public OwnerContinuation2(PreloadWorker preloadWorker, SuspendContinuation10 suspendContinuation10) {
        super(suspendContinuation10);
        this.worker = preloadWorker;
    }

    @Override // unnamed.SuspendContinuation10
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resumption, so resume continues from the saved
        // state rather than starting fresh.
        this.state |= Integer.MIN_VALUE;
        return this.worker.resume(this);
    }
}
