package unnamed;

public final class SuspendContinuation5 extends SuspendContinuation10 {
    public final OfflineDownloadManager owner;
    public int state;
    public Object result;
    public String name;

    public SuspendContinuation5(OfflineDownloadManager owner, SuspendContinuation10 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of state so deleteFullPackageFiles can tell it is being resumed with
        // this continuation.
        this.state |= Integer.MIN_VALUE;
        return this.owner.deleteFullPackageFiles(null, this);
    }
}
