package unnamed;

public final class ResumeContinuation3 extends SuspendContinuation10 {
    public BlockingCounter frameContext;
    public final SuspendOwner owner;
    public SuspendOwner ownerScope;
    public int label;
    public Object result;

    public ResumeContinuation3(SuspendOwner suspendOwner, SuspendContinuation10 suspendContinuation10) {
        super(suspendContinuation10);
        this.owner = suspendOwner;
    }

    @Override // unnamed.SuspendContinuation10
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label while keeping its other bits before re-entering execute with
        // the resumed result.
        this.label |= Integer.MIN_VALUE;
        return SuspendOwner.execute(this.owner, this);
    }
}
