package unnamed;

public final class ResultContinuation3 extends SuspendContinuation10 {
    public boolean flag;
    public int label;
    public final SuspendFunction owner;
    public Object result;
    public String tag;

    public ResultContinuation3(SuspendFunction owner, SuspendContinuation10 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit in label marks a resumption, so execute continues from the saved state
        // instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, false, this);
    }
}
