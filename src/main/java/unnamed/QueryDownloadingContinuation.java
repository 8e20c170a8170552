/*
 * Continuation used by InstantOfflineManager.queryDownloading. It keeps the miniAppId and the last
 * resumed result between suspensions. On resume it sets the top bit of label and re-enters
 * queryDownloading with a null first argument and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryDownloadingContinuation extends ContinuationImpl {
    public String miniAppId;
    public Object result;
    public int label;
    public final InstantOfflineManager owner;

    public QueryDownloadingContinuation(InstantOfflineManager instantOfflineManager, ContinuationImpl completion) {
        super(completion);
        this.owner = instantOfflineManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The label is changed only by setting its sign bit; its lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        return owner.queryDownloading(null, this);
    }
}
