package unnamed;

public final class SuspendingContinuation extends BaseContinuation {
    public SuspendExecutor currentItem;
    public String currentKey;
    public int index;
    public int count;
    public String[] keys;
    public final SuspendOwner owner;
    public Object result;
    public int resultState;

    public SuspendingContinuation(SuspendOwner suspendOwner, BaseContinuation continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of resultState, then re-enters execute with this continuation and the
        // stored result.
        this.resultState |= Integer.MIN_VALUE;
        return SuspendOwner.execute(this.owner, null, 0, this);
    }
}
