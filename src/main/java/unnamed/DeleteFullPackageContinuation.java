/*
 * Holds resume state for OfflineDownloadManager.deleteFullPackageFiles: the label, last result and
 * a name survive between suspensions, and resuming calls that method again with this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteFullPackageContinuation extends ContinuationImpl {
    public final OfflineDownloadManager owner;
    public int state;
    public Object result;
    public String name;

    public DeleteFullPackageContinuation(OfflineDownloadManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of state marks this call as a resumption, so the called method can
        // tell it apart from a fresh call.
        this.state |= Integer.MIN_VALUE;
        return this.owner.deleteFullPackageFiles(null, this);
    }
}
