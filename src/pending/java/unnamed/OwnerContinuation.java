package unnamed;

public final class OwnerContinuation extends SuspendContinuation10 {
    public Object result;
    public int resultState;
    public final SuspendFunction owner;

    public OwnerContinuation(SuspendFunction owner, SuspendContinuation10 completion) {
        super(completion);

        this.owner = owner;
    }

    /**
     * Sets the sign bit of resultState before re-entering owner so the call is seen as a
     * resumption. owner receives null as its first argument.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
